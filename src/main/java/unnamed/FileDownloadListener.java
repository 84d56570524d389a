/*
 * Finishes a download that DownloadAddressConsumer started for a file named after its own URL. On
 * success it fills the bar to 360 (100%), stops the fake ticker, closes the dialog and opens the
 * result screen through openConvertSuccess. On failure it logs, sends status "2", stops the
 * ticker, shows retry and hint and closes the dialog. It reads the manager, views and dialog held
 * by the consumer that created it.
 */
package unnamed;

import android.text.Html;
import android.view.View;

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.google.gson.Gson;

public class FileDownloadListener implements FileDownloader.Listener {
    private final DownloadAddressConsumer downloadAddressConsumer;
    private final DownFileInForBean downFileInForBean;

    public FileDownloadListener(DownloadAddressConsumer downloadAddressConsumer, DownFileInForBean downFileInForBean) {
        this.downloadAddressConsumer = downloadAddressConsumer;
        this.downFileInForBean = downFileInForBean;
    }

    @Override
    public void onSuccess(String path) {
        // Setting 360 cannot be overwritten by the ticker, which only adds while progress is under
        // 358.
        downloadAddressConsumer.manager.progress = 360;
        downloadAddressConsumer.progressBar.setProgress
                (downloadAddressConsumer.manager.progress);
        downloadAddressConsumer.manager.disposeIfActive(downloadAddressConsumer.manager.downloadProgressDisposable);
        downloadAddressConsumer.percentView.setText((int) (((float) downloadAddressConsumer.manager.progress / 360) * 100) + "%");
        downloadAddressConsumer.statusView.setText("下载完成");
        ToastUtils.show("转换完成!");
        downloadAddressConsumer.dialog.dismiss();
        // downloadurl and file_key come from the address reply. Its data is non-null here, because
        // the consumer only starts a download when it is.
        downloadAddressConsumer.manager.openConvertSuccess(
                path,
                downFileInForBean.getData().getDownloadurl(),
                downFileInForBean.getData().getFile_key());
    }

    @Override
    public void onError(Throwable error) {
        downloadAddressConsumer.manager.sendDeviceLog(new Gson().toJson(downFileInForBean),"下载文件错误=" + error.toString());
        downloadAddressConsumer.manager.updateFileStatus("2", downloadAddressConsumer.manager.fileKey);
        downloadAddressConsumer.manager.disposeIfActive(downloadAddressConsumer.manager.downloadProgressDisposable);
        if (downloadAddressConsumer.manager.retryView != null)
            downloadAddressConsumer.manager.retryView.setVisibility(View.VISIBLE);
        // With a hint view the failure is only written to the local log. The toast appears only
        // when no hint view is set.
        if (downloadAddressConsumer.manager.hintView != null) {
            downloadAddressConsumer.manager.hintView.setVisibility(View.VISIBLE);
            downloadAddressConsumer.manager.hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
            LogUtil.log("下载失败!" + error.toString());
        } else {
            ToastUtils.show("文件下载遇到点问题");
        }
        // Dismissed last, after retry and hint are shown on the underlying screen.
        downloadAddressConsumer.dialog.dismiss();
    }
}
