/*
 * Finishes a retry zip download that RetryDownloadAddressConsumer started from downloadurl. On
 * success it sets the shared progress to 360 (100%), stops the fake ticker, marks the wait dialog
 * done, dismisses it and opens the result screen with the zip's local path. On failure it logs the
 * reply, sends status "2", stops the ticker, shows retry and hint when set and dismisses the
 * dialog. It uses the manager and views of the consumer that created it.
 */
package unnamed;

import android.text.Html;
import android.view.View;

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.google.gson.Gson;

public class RetryZipDownloadListener implements FileDownloader.Listener {
    private final RetryDownloadAddressConsumer retryDownloadAddressConsumer;
    private final DownFileInForBean downFileInForBean;

    public RetryZipDownloadListener(RetryDownloadAddressConsumer retryDownloadAddressConsumer, DownFileInForBean downFileInForBean) {
        this.retryDownloadAddressConsumer = retryDownloadAddressConsumer;
        this.downFileInForBean = downFileInForBean;
    }

    @Override
    public void onSuccess(String path) {
        // 360 lies above the ticker's 358 limit, so the percent text set before the ticker stops
        // still ends at 100%.
        retryDownloadAddressConsumer.manager.progress = 360;
        retryDownloadAddressConsumer.progressBar.setProgress(retryDownloadAddressConsumer.manager.progress);
        retryDownloadAddressConsumer.percentView.setText((int) (((float) retryDownloadAddressConsumer.manager.progress / 360) * 100) + "%");
        retryDownloadAddressConsumer.manager.disposeIfActive(retryDownloadAddressConsumer.manager.downloadProgressDisposable);
        retryDownloadAddressConsumer.statusView.setText("下载完成");
        ToastUtils.show("转换完成!");
        retryDownloadAddressConsumer.dialog.dismiss();
        // The download URL passed on is downloadurl, the same URL the zip was fetched from.
        retryDownloadAddressConsumer.manager.openConvertSuccess(path, downFileInForBean.getData().getDownloadurl(), downFileInForBean.getData().getFile_key());
    }

    @Override
    public void onError(Throwable error) {
        retryDownloadAddressConsumer.manager.sendDeviceLog(new Gson().toJson(downFileInForBean),"下载文件错误=" + error.toString());
        retryDownloadAddressConsumer.manager.updateFileStatus("2", retryDownloadAddressConsumer.manager.fileKey);
        retryDownloadAddressConsumer.manager.disposeIfActive(retryDownloadAddressConsumer.manager.downloadProgressDisposable);
        if (retryDownloadAddressConsumer.manager.retryView != null)
            retryDownloadAddressConsumer.manager.retryView.setVisibility(View.VISIBLE);
        // With a hint view no toast is shown. The toast appears only when the hint view is absent.
        if (retryDownloadAddressConsumer.manager.hintView != null) {
            retryDownloadAddressConsumer.manager.hintView.setVisibility(View.VISIBLE);
            retryDownloadAddressConsumer.manager.hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
        } else {
            ToastUtils.show("文件下载遇到点问题");
        }
        // The wait dialog closes after the retry view is shown, so the user can try again from the
        // screen.
        retryDownloadAddressConsumer.dialog.dismiss();
    }
}
