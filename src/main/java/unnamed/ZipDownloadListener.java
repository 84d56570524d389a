package unnamed;

import android.text.Html;
import android.view.View;

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.google.gson.Gson;

/**
 * Finishes a zip download that DownloadAddressConsumer started from downloadurl. On success it
 * sets the shared progress to 360 (100%), stops the fake ticker, marks the dialog done, dismisses
 * it and opens the result screen with the zip's local path. On failure it logs the reply, sends
 * status "2", stops the ticker, shows retry and hint when set and dismisses the dialog. It reaches
 * the manager and views only through the consumer.
 */
public class ZipDownloadListener implements FileDownloader.Listener {
    private final DownloadAddressConsumer downloadAddressConsumer;
    private final DownFileInForBean downFileInForBean;

    public ZipDownloadListener(DownloadAddressConsumer downloadAddressConsumer, DownFileInForBean downFileInForBean) {
        this.downloadAddressConsumer = downloadAddressConsumer;
        this.downFileInForBean = downFileInForBean;
    }

    @Override
    public void onSuccess(String path) {
        // 360 lies above the ticker's 358 limit, so the ticker cannot move the bar once this runs.
        downloadAddressConsumer.manager.progress = 360;
        downloadAddressConsumer.progressBar.setProgress(downloadAddressConsumer.manager.progress);
        downloadAddressConsumer.percentView.setText((int) (((float) downloadAddressConsumer.manager.progress / 360) * 100) + "%");
        downloadAddressConsumer.manager.disposeIfActive(downloadAddressConsumer.manager.downloadProgressDisposable);
        downloadAddressConsumer.statusView.setText("下载完成");
        ToastUtils.show("转换完成!");
        downloadAddressConsumer.dialog.dismiss();
        // openConvertSuccess calls resetState and finishes the Activity, so nothing after this
        // step may use the manager's dialogs.
        downloadAddressConsumer.manager.openConvertSuccess(path, downFileInForBean.getData().getDownloadurl(), downFileInForBean.getData().getFile_key());
    }

    @Override
    public void onError(Throwable error) {
        downloadAddressConsumer.manager.sendDeviceLog(new Gson().toJson(downFileInForBean),"下载文件错误=" + error.toString());
        downloadAddressConsumer.manager.updateFileStatus("2", downloadAddressConsumer.manager.fileKey);
        downloadAddressConsumer.manager.disposeIfActive(downloadAddressConsumer.manager.downloadProgressDisposable);
        if (downloadAddressConsumer.manager.retryView != null)
            downloadAddressConsumer.manager.retryView.setVisibility(View.VISIBLE);
        // With a hint view no toast is shown. The toast appears only when no hint view is set.
        if (downloadAddressConsumer.manager.hintView != null) {
            downloadAddressConsumer.manager.hintView.setVisibility(View.VISIBLE);
            downloadAddressConsumer.manager.hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
        } else {
            ToastUtils.show("文件下载遇到点问题");
        }
        // Dismissed after retry is shown, leaving the retry button as the way to download again.
        downloadAddressConsumer.dialog.dismiss();
    }
}
