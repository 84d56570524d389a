/*
 * Applies the same address decision as DownloadAddressConsumer, for the retry path that starts
 * with showWaitDialog and startDownloadAfterWait. A usable reply picks a local path under
 * App.downDir and starts the shared FileDownloader: an empty fileurl downloads a zip from
 * downloadurl, named after the uploaded file and finished by RetryZipDownloadListener, and a
 * non-empty fileurl keeps the URL's name and is finished by RetryFileDownloadListener. Any other
 * reply ends the retry as a failure through the manager. The listeners update the wait dialog's
 * views held here.
 */
package unnamed;

import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.google.gson.Gson;

import java.io.File;

public class RetryDownloadAddressConsumer implements ResultConsumer<DownFileInForBean> {
    public final FileConvertManager manager;
    /**
     * These belong to the wait dialog, not the upload dialog, so the retry listeners update and
     * dismiss that dialog.
     */
    public final ProgressBar progressBar;
    public final TextView percentView;
    public final TextView statusView;
    public final AlertDialog dialog;

    public RetryDownloadAddressConsumer(FileConvertManager manager, ProgressBar progressBar, TextView percentView, TextView statusView, AlertDialog dialog) {
        this.manager = manager;
        this.progressBar = progressBar;
        this.percentView = percentView;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    @Override
    public void accept(DownFileInForBean downFileInForBean) {
        if (downFileInForBean != null) {
            // Success needs code 1 and a data block. Anything else is logged and reported with the
            // server's msg.
            if ((downFileInForBean.getCode() == 1) && (downFileInForBean.getData() != null)) {
                if (TextUtils.isEmpty(downFileInForBean.getData().getFileurl())) {
                    String fileNameN = manager.file.getName();
                    // manager.file is the file from the last showUploadDialog, and its name must
                    // contain a dot, or substring(0, -1) throws. "report.docx" gives "report.zip".
                    String realName = fileNameN.substring(0, fileNameN.lastIndexOf("."));
                    String rarName = realName + ".zip";
                    String filePath = App.downDir + rarName;
                    File file = new File(filePath);
                    // An existing file of that name gets the id and createtime appended, e.g.
                    // "report_5_T.zip" for id 5 and createtime T. The suffixed path is not checked
                    // again.
                    if (file.exists()) {
                        rarName = realName + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + ".zip";
                        filePath = App.downDir + rarName;
                    }
                    // The shared downloader's task is replaced right before start. The zip comes
                    // from downloadurl.
                    FileDownloader.getInstance().setTask(filePath, downFileInForBean.getData().getDownloadurl());
                    FileDownloader.getInstance().start(new RetryZipDownloadListener(this,downFileInForBean));
                } else {
                    String fullName = CommonUtils.getFileName(downFileInForBean.getData().getFileurl());
                    // Name and suffix come from the server's URL, so the local file keeps the
                    // converted format's extension.
                    String realName = fullName.substring(0, fullName.lastIndexOf("."));
                    String suffix = CommonUtils.getFileExtension(fullName);
                    String filePath = App.downDir + fullName;
                    File file = new File(filePath);
                    if (file.exists()) {
                        fullName = realName + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + "." + suffix;
                        filePath = App.downDir + fullName;
                    }
                    FileDownloader.getInstance().setTask(filePath, downFileInForBean.getData().getFileurl());
                    FileDownloader.getInstance().start(new RetryFileDownloadListener(this,downFileInForBean));
                }

            } else {
                manager.sendDeviceLog(new Gson().toJson(downFileInForBean),"获取下载地址错误==获取失败");
                manager.updateFileStatus("2", manager.fileKey);
                // Stops the retry dialog's fake ticker before dismissing, so the bar no longer
                // advances.
                manager.disposeIfActive(manager.downloadProgressDisposable);
                dialog.dismiss();
                if (manager.retryView != null)
                    manager.retryView.setVisibility(View.VISIBLE);
                if (manager.hintView != null) {
                    manager.hintView.setVisibility(View.VISIBLE);
                    manager.hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                    ToastUtils.show(downFileInForBean.getMsg());
                } else {
                    ToastUtils.show("文件下载遇到点问题:"+downFileInForBean.getMsg());
                }
            }
        } else {
            // A null reply takes the same failure path, without the device log.
            manager.updateFileStatus("2", manager.fileKey);
            manager.disposeIfActive(manager.downloadProgressDisposable);
            dialog.dismiss();
            if (manager.retryView != null)
                manager.retryView.setVisibility(View.VISIBLE);
            if (manager.hintView != null) {
                manager.hintView.setVisibility(View.VISIBLE);
                manager.hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                ToastUtils.show("服务异常!");
            } else {
                ToastUtils.show("文件下载遇到点问题");
            }
        }
    }

}
