/*
 * Runs one file conversion at a time as a process-wide singleton: it shows a progress dialog,
 * uploads the file, registers a conversion task, polls the server until the result is ready and
 * downloads it before ConvertSuccessActivity opens. Control passes from showUploadDialog to
 * uploadFile, then to submitConvertRequest and restartPollConvert, which calls checkConvertStatus
 * on each tick, then to startDownload, whose DownloadAddressConsumer and listeners finish the job.
 * showWaitDialog and startDownloadAfterWait repeat only the download step for the stored fileKey.
 * One progress value on a 0–360 scale is shared by every stage: upload fills 0–120, conversion
 * 120–240, download up to 358, and a finished download sets 360. Failures send status "2" for the
 * file key and dismiss the dialog, and cancelConvert and resetState dispose the tickers, the
 * upload subscription and the downloader.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

import okhttp3.RequestBody;

public class FileConvertManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile FileConvertManager instance;
    public AlertDialog uploadDialog;
    public AlertDialog hintDialog;
    /**
     * Must be an Activity: it is cast to Activity to check isFinishing and to finish after
     * success. The cached dialogs are built from it.
     */
    public Context context;
    public FileInForBean file;
    public TextView hintView;
    /**
     * Shared progress on a 0–360 scale. setPercentText turns it into a percentage, e.g. 240 shows
     * 66%.
     */
    public int progress = 0;
    /**
     * timeoutDisposable holds the conversion polling subscription. The other two hold the fake
     * progress tickers of the download and upload stages, and each is replaced when its stage
     * starts again.
     */
    public Disposable timeoutDisposable, downloadProgressDisposable, uploadProgressDisposable;
    public String title = "";
    public String type = "";
    public TextView retryView;
    public boolean isBusy = false;
    public long startTime = 0L;
    /**
     * File key returned by a successful upload. Status updates and the retry download read it, and
     * resetState empties it.
     */
    public String fileKey = "";
    /**
     * Set by cancelConvert and cleared by showUploadDialog. The getDownloadInfo error handlers
     * check it so that retry and hint stay hidden after a user cancel.
     */
    public boolean cancelled = false;
    public AlertDialog waitDialog;
    /**
     * Holds the upload request's subscription so cancelConvert and resetState can drop it.
     */
    public DisposableBag compositeDisposable = new DisposableBag();

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static FileConvertManager getInstance() {
        if (instance == null) {
            synchronized (FileConvertManager.class) {
                if (instance == null) {
                    instance = new FileConvertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null-safe and repeatable, so handlers can call it on a field that was never set or is
     * already stopped.
     */
    public final void disposeIfActive(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Tears down everything tied to the finished conversion. waitDialog and context are kept, so a
     * later showUploadDialog with the same context reuses waitDialog.
     */
    public void resetState() {
        disposeIfActive(timeoutDisposable);
        disposeIfActive(downloadProgressDisposable);
        disposeIfActive(uploadProgressDisposable);
        fileKey = "";
        uploadDialog = null;
        hintDialog = null;
        compositeDisposable.dispose();
        FileDownloader.getInstance().cancel();
    }

    /**
     * Entry point for a conversion. It stores in fields the inputs that later stages read, builds
     * or reuses the progress dialog, then starts the upload with views looked up from its layout.
     * context must be an Activity.
     */
    public void showUploadDialog(
            Context context,
            FileInForBean file,
            ServiceAddressBean serviceAddressBean,
            TextView hintView,
            String title,
            RequestBody body,
            String apiUrl,
            String type,
            TextView retryView
    ) {

        this.file = file;  // 保存文件对象
        this.hintView = hintView;
        this.title = title;
        this.type = type;
        this.retryView = retryView;
        cancelled = false;
        // Retry stays hidden until a download step fails. Tapping it restarts only the download,
        // through showWaitDialog, for the file key kept from this run.
        retryView.setVisibility(View.GONE);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaitDialog();
            }
        });
        // Dialogs are built from the context they belong to. A new context therefore drops all
        // cached dialogs, so they are rebuilt for it.
        if (this.context != context) {
            this.uploadDialog = null;
            this.hintDialog = null;
            this.waitDialog = null;
            this.context = context;
        }
        Analytics.getInstance().logConvert(context, type);
        if (uploadDialog == null) {
            uploadDialog = new AlertDialog.Builder(context).create();
        }
        // A finishing Activity skips show(), but the window is still set up below and the upload
        // still starts.
        if (!((Activity) this.context).isFinishing()) {

            // The custom layout is set on the window after show(), so the views looked up below
            // come from dialog_up_file_progressbar.
            uploadDialog.show();
        }
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        Window window = uploadDialog.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Each system UI visibility change puts the window back into immersive sticky full screen,
        // so the navigation bar does not stay visible.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
        );
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width with no margin and a transparent background, so the layout draws its own card
        // edge to edge. Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window take
        // focus.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView ivGif = window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView iv_close = window.findViewById(R.id.dialog_up_file_progressbar_exit);
        ProgressBar pb = window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        TextView textView = window.findViewById(R.id.dialog_up_file_progressbar_text);
        TextView textView_jindu = window.findViewById(R.id.dialog_up_file_jindu);
        LinearLayout dialog_up_file_progressbar_ad = window.findViewById(R.id.dialog_up_file_progressbar_ad);
        // Picks one of two loading GIFs from a device flag. The same choice is repeated at each
        // stage change.
        if (DeviceFlags.useAltLoadingGif())
            ImageLoader2.loadGif(R.drawable.gif_loding11, ivGif, context);
        else
            ImageLoader2.loadGif(R.drawable.gif_loading6, ivGif, context);
        // The upload starts before the close button and dismiss listener are wired. Both act only
        // on later user or dialog events.
        uploadFile(
                serviceAddressBean,
                pb,
                textView,
                ivGif,
                uploadDialog,
                body,
                apiUrl,
                textView_jindu);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation wording follows the status text that the stages write into
                // textView: the download text comes from checkConvertStatus, the convert text from
                // uploadFile, and any other text is treated as uploading.
                if (textView.getText().toString().contains("正在下载文件"))
                    showOperationHint(uploadDialog, "文件正在下载，是否确定取消?");
                else if (textView.getText().toString().contains("正在转换文件"))
                    showOperationHint(uploadDialog, "文件正在转换，是否确定取消?");
                else
                    showOperationHint(uploadDialog, "文件正在上传，是否确定取消?");
            }
        });
        // On dismiss the GIF's bitmap is detached and recycled if the drawable is a
        // BitmapDrawable. Other drawable types are only cleared.
        uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Drawable drawable = ivGif.getDrawable();
                ivGif.setImageBitmap(null);
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        });
        // The ad area is hidden only when the stored isVip value is exactly "1"; any other value
        // keeps it visible.
        String vip = SharedPrefs.getInstance().getString("isVip");
        if ("1".equals(vip)) {
            dialog_up_file_progressbar_ad.setVisibility(View.GONE);
        }
    }


    /**
     * Polls the conversion result. Each tick below 120 advances the bar by 3 while progress is
     * under 240, then calls checkConvertStatus. If ticks come every 5 seconds as requested, tick
     * 120 arrives after about 10 minutes and ends polling as a timeout. The subscription is kept
     * in timeoutDisposable, which checkConvertStatus disposes on a final state.
     */
    public final void restartPollConvert(
            String serverAddress,
            UpFilesBean upFilesBean,
            ProgressBar pb,
            TextView textView,
            ImageView ivGif,
            AlertDialog upFileProgressbar,
            TextView textView_jindu) {
        Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        timeoutDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long number) {
                        // The timeout path stops polling before it reports, so no further check
                        // requests start.
                        if (number >= 120) {//轮询超时
                            disposeIfActive(timeoutDisposable);
                            Analytics.getInstance().logConvertFailureTimeout(context, type);
                            updateFileStatus("2", fileKey);
                            if (hintView!=null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                ToastUtils.show("转换失败!");
                            } else{
                                ToastUtils.show("文件转换遇到点问题，请重试");
                            }
                            sendDeviceLog(new Gson().toJson(upFilesBean),"转换文件错误==超时");
                            upFileProgressbar.dismiss();
                            updateFileStatus("2", upFilesBean.getFile_key());
                        } else {
                            // Conversion fills 120–240 in steps of 3, which takes 40 ticks. After
                            // that the bar waits at 240 until the result is ready.
                            if (progress < 240) {
                                progress = progress + 3;
                                pb.setProgress(progress);
                                setPercentText(textView_jindu, progress);
                            }
                            checkConvertStatus(
                                    serverAddress,
                                    upFilesBean,
                                    pb,
                                    textView,
                                    ivGif,
                                    upFileProgressbar,
                                    textView_jindu
                            );
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows fake upload progress while the real upload runs, then hands a successful result to the
     * conversion stage. The ticker adds 3 per tick up to 120, reaching it from 0 after 40 ticks,
     * and it is stopped as soon as a response arrives.
     */
    public final void uploadFile(
            ServiceAddressBean serviceAddressBean,
            ProgressBar pb,
            TextView tv,
            ImageView ivGif,
            AlertDialog upFileProgressbar,
            RequestBody body,
            String apiUrl,
            TextView textView_jindu

    ) {
        // Resets the shared bar, because the dialog and the progress field may still hold a
        // previous run's values.
        progress = 0;
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        uploadProgressDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (progress < 120) {
                            progress = progress + 3;
                            pb.setProgress(progress);
                            setPercentText(textView_jindu, progress);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // The upload URL is the server address plus apiUrl, with the referer from the same service
        // address bean. The subscription goes into compositeDisposable so that a cancel drops the
        // request.
        Disposable upLoadfileDis = ApiClient.getUploadApi().uploadFile(
                body, serviceAddressBean.getData().getServer() + apiUrl,
                serviceAddressBean.getData().getReferer())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, UpFilesBean>() {
                    @Override
                    public UpFilesBean apply(Throwable throwable) {
                        sendDeviceLog(new Gson().toJson(serviceAddressBean), "上传文件错误==" + throwable.toString());
                        return new UpFilesBean();
                    }
                })
                .doOnNext(new ResultConsumer<UpFilesBean>() {
                    @Override
                    public void accept(UpFilesBean upFilesBean) {
                        // The fake upload ticker is stopped first on every outcome, so it cannot
                        // overwrite the 120 set below.
                        disposeIfActive(uploadProgressDisposable);
                        if (upFilesBean != null) {
                            if (upFilesBean.isSuccess()) {
                                tv.setText("正在转换文件…");
                                // Upload done: jump to 120, one third of 360, shown as 33%.
                                progress = 120;
                                pb.setProgress(progress);
                                setPercentText(textView_jindu, progress);
                                if (DeviceFlags.useAltLoadingGif())
                                    ImageLoader2.loadGif(R.drawable.gif_loding11, ivGif, context);
                                else
                                    ImageLoader2.loadGif(R.drawable.gif_loading6, ivGif, context);
                                // Task registration does not block. Polling starts at once,
                                // without waiting for its reply.
                                submitConvertRequest(upFilesBean, serviceAddressBean.getData().getServer());
                                // Stored before polling starts, so the retry, cancel and failure
                                // handlers use this run's key.
                                fileKey = upFilesBean.getFile_key();
                                restartPollConvert(
                                        serviceAddressBean.getData().getServer(),
                                        upFilesBean,
                                        pb,
                                        tv,
                                        ivGif,
                                        upFileProgressbar,
                                        textView_jindu);
                            } else {
                                // An unsuccessful upload ends the run: the reply is logged, status
                                // "2" is sent and the dialog is dismissed. Only the hint is shown,
                                // never the retry view, because retry only repeats the download.
                                sendDeviceLog(new Gson().toJson(upFilesBean), "上传文件错误==上传失败");
                                updateFileStatus("2", fileKey);
                                Analytics.getInstance().logUpFileFail(context);
                                if (hintView!=null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    ToastUtils.show("文件上传失败!");
                                } else{
                                    ToastUtils.show("文件上传遇到点问题，请重试");
                                }

                                LogUtil.log("/上传文件错误==upFilesBeanis失败");
                                upFileProgressbar.dismiss();
                            }
                        } else {
                            Analytics.getInstance().logUpFileFail(context);
                            updateFileStatus("2", fileKey);
                            if (hintView!=null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                ToastUtils.show("服务异常!");
                            } else{
                                ToastUtils.show("文件上传遇到点问题，请重试");
                            }
                            LogUtil.log("/上传文件错误==upFilesBean=null");
                            upFileProgressbar.dismiss();
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Same reporting as an unsuccessful upload, with a separate analytics
                        // event and the service address in the log.
                        sendDeviceLog(new Gson().toJson(serviceAddressBean),
                                "上传文件错误==" + throwable.toString());
                        updateFileStatus("2", fileKey);
                        disposeIfActive(uploadProgressDisposable);
                        Analytics.getInstance().logUpFileServiceFail(context);
                        if (hintView!=null){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            ToastUtils.show("服务异常!");
                        } else{
                            ToastUtils.show("文件上传遇到点问题，请重试");
                        }
                        LogUtil.log(new Gson().toJson(serviceAddressBean) + "/上传文件错误==" + throwable.toString());
                        upFileProgressbar.dismiss();
                    }
                }).subscribe();
        compositeDisposable.add(upLoadfileDis);
    }

    /**
     * One poll asks serverAddress + "/pollings" for the state of the file key and handle type.
     * Only the first data entry is read: state "2" ends the run as failed, state "3" ends polling
     * and starts the download, and any other state leaves the next tick to poll again.
     */
    public final void checkConvertStatus(
            String serverAddress,
            UpFilesBean upFilesBean,
            ProgressBar pb,
            TextView textView,
            ImageView ivGif,
            AlertDialog upFileProgressbar,
            TextView textView_jindu
    ) {
        // Captured at request time, so a reply belongs to the polling run that sent it. A later
        // restartPollConvert that replaces the field does not make an old reply count.
        final Disposable pollDisposable = timeoutDisposable;
        ApiClient.getApi().checkFileResult(serverAddress + "/pollings", upFilesBean.getFile_key(), upFilesBean.getHandle_type())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, CheckFileResultBean>() {
                    @Override
                    public CheckFileResultBean apply(Throwable throwable) {
                        sendDeviceLog(new Gson().toJson(upFilesBean),
                                "转换文件错误==" + throwable.toString());
                        return new CheckFileResultBean();
                    }
                })
                .doOnNext(new ResultConsumer<CheckFileResultBean>() {
                    @Override
                    public void accept(CheckFileResultBean result) {
                        // Results that arrive after polling has stopped are ignored.
                        if (pollDisposable == null || pollDisposable.isDisposed()) return;
                        // A null or unsuccessful reply is ignored, and the next tick polls again.
                        // A successful reply must carry at least one data entry.
                        if (result != null && result.isSuccess()) {
                            if ("2".equals(result.getData().get(0).getState())) {//转换失败
                                disposeIfActive(timeoutDisposable);
                                upFileProgressbar.dismiss();
                                sendDeviceLog(new Gson().toJson(result),"转换文件错误==转换失败");
                                Analytics.getInstance().logConvertFailure(context, type);
                                updateFileStatus("2", upFilesBean.getFile_key());
                                if (hintView!=null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                    ToastUtils.show("转换失败!");
                                } else{
                                    ToastUtils.show("文件转换遇到点问题，请重试");
                                }
                            } else if ("3".equals(result.getData().get(0).getState())) {
                                disposeIfActive(timeoutDisposable);
                                textView.setText("正在下载文件…");
                                // Result ready: jump to 240, two thirds of 360, shown as 66%.
                                progress = 240;
                                pb.setProgress(progress);
                                setPercentText(textView_jindu, progress);
                                if (DeviceFlags.useAltLoadingGif())
                                    ImageLoader2.loadGif(R.drawable.gif_loding11, ivGif, context);
                                else
                                    ImageLoader2.loadGif(R.drawable.gif_loading6, ivGif, context);
                                startDownload(
                                        upFilesBean.getFile_key(),
                                        pb,
                                        textView,
                                        ivGif,
                                        upFileProgressbar,
                                        textView_jindu,
                                        serverAddress);
                            }
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        sendDeviceLog(new Gson().toJson(upFilesBean),
                                "转换文件错误==" + throwable.toString());
                    }
                })
                .subscribe();
    }

    /**
     * Starts the download stage. A ticker adds 2 per tick while progress is under 358, so from 240
     * it stops at 358 (99%) after 59 ticks. getDownloadInfo's reply goes to
     * DownloadAddressConsumer, which starts the actual file transfer and whose listeners set 360
     * when it finishes.
     */
    public final void startDownload(String fileKey,
                               ProgressBar pb,
                               TextView textView,
                               ImageView ivGif,
                               AlertDialog upFileProgressbar,
                               TextView textView_jindu,
                               String serverAddress) {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                downloadProgressDisposable = disposable;
            }

            @Override
            public void onNext(Long ttt) {
                if (progress < 358) {
                    progress = progress + 2;
                    pb.setProgress(progress);
                    setPercentText(textView_jindu, progress);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // A request failure is logged and replaced by an empty DownFileInForBean, which
        // DownloadAddressConsumer then judges by its code and data.
        ApiClient.getApi().getDownloadInfo(fileKey)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) {
                        sendDeviceLog(fileKey, "获取下载地址错误==" + throwable.toString());
                        return new DownFileInForBean();
                    }
                }).doOnNext(new DownloadAddressConsumer(this, pb, textView_jindu, textView, upFileProgressbar)).
                doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable result) {
                        sendDeviceLog(fileKey, "获取下载地址错误==" + result.toString());
                        // The status goes to the manager's fileKey field, while the log uses the
                        // parameter.
                        updateFileStatus("2", FileConvertManager.this.fileKey);
                        disposeIfActive(downloadProgressDisposable);
                        upFileProgressbar.dismiss();
                        // After a user cancel, retry and hint stay hidden and only the short toast
                        // shows.
                        if (retryView!=null&&!cancelled)
                            retryView.setVisibility(View.VISIBLE);
                        if (hintView!=null&&!cancelled){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            ToastUtils.show("服务异常!");
                        } else{
                            ToastUtils.show("文件下载遇到点问题");
                        }
                    }
                }).subscribe();
    }

    /**
     * Download-only stage used by retry. It uses the same ticker and address request as
     * startDownload, but the reply goes to RetryDownloadAddressConsumer, whose listeners update
     * the wait dialog's views. showWaitDialog resets progress to 0, so here the bar climbs by 2
     * from 0 and stops at 358 after 179 ticks.
     */
    public final void startDownloadAfterWait(String fileKey,
                               ProgressBar pb,
                               AlertDialog upFileProgressbar,
                               TextView textView_jindu,
                               TextView textView) {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(MainScheduler.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                downloadProgressDisposable = disposable;
            }

            @Override
            public void onNext(Long ttt) {
                if (progress < 358) {
                    progress = progress + 2;
                    pb.setProgress(progress);
                    setPercentText(textView_jindu, progress);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        ApiClient.getApi().getDownloadInfo(fileKey)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) {
                        sendDeviceLog(fileKey, "获取下载地址错误==" + throwable.toString());
                        return new DownFileInForBean();
                    }
                }).doOnNext(new RetryDownloadAddressConsumer(this, pb, textView_jindu, textView, upFileProgressbar)).
                doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable result) {
                        sendDeviceLog(fileKey, "获取下载地址错误==" + result.toString());
                        updateFileStatus("2", FileConvertManager.this.fileKey);
                        disposeIfActive(downloadProgressDisposable);
                        upFileProgressbar.dismiss();
                        if (retryView!=null&&!cancelled)
                            retryView.setVisibility(View.VISIBLE);
                        if (hintView!=null&&!cancelled){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            ToastUtils.show("服务异常!");
                        } else{
                            ToastUtils.show("文件下载遇到点问题");
                        }
                    }
                }).subscribe();
    }

    /**
     * Registers the conversion task with the file key, the uploaded file's name and size, the
     * server address, user or device id, token, device model and the app package name. The reply
     * is ignored and failures become an empty bean, so nothing here changes the run. file must
     * have been set by showUploadDialog.
     */
    public final void submitConvertRequest(UpFilesBean upFilesBean, String serverAddress) {
        String androidid = AppUtils.getAppPackageName();
        ApiClient.getApi().addTask(
                upFilesBean.getFile_key(),
                file.getName(),
                serverAddress,
                upFilesBean.getHandle_type(),
                file.getSize() + "",
                App.getInstance().getUserIdOrDevice(),
                App.getInstance().getToken(),
                CommonUtils.getDeviceModel(),
                androidid)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) {

                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.toString();
                    }
                })
                .subscribe();
    }

    /**
     * Last step after a successful download. It opens the result screen with the local path,
     * download URL, file key, title and type, then calls resetState and finishes the current
     * Activity.
     */
    public final void openConvertSuccess(String filePath, String downloaduRL, String file_key) {
        Intent intent = new Intent(context, ConvertSuccessActivity.class);
        intent.putExtra("path", filePath);
        intent.putExtra("title", title);
        intent.putExtra("down", downloaduRL);
        intent.putExtra("filekey", file_key);
        intent.putExtra("type", type);
        context.startActivity(intent);
        resetState();
        ((Activity) this.context).finish();
    }

    /**
     * Stops every stage at once. cancelled makes a later getDownloadInfo error handler skip the
     * retry and hint views. Unlike resetState, it keeps fileKey and the cached dialogs, so retry
     * can still download.
     */
    public final void cancelConvert() {
        cancelled = true;
        disposeIfActive(timeoutDisposable);
        disposeIfActive(downloadProgressDisposable);
        disposeIfActive(uploadProgressDisposable);
        compositeDisposable.dispose();
        FileDownloader.getInstance().cancel();
    }

    /**
     * Retry entry from retryView. It hides the hint and retry views, shows a progress dialog on
     * the same layout as the upload dialog, and requests the download again for the stored
     * fileKey. It relies on the context left by showUploadDialog.
     */
    public final void showWaitDialog() {
        if (hintView!=null)
            hintView.setVisibility(View.GONE);
        if (retryView!=null)
            retryView.setVisibility(View.GONE);
        // The retry dialog's bar starts from 0, not from 240.
        progress=0;
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(context).create();
        }
        waitDialog.show();
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        Window window = waitDialog.getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
        );
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView ivGif = window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView iv_close = window.findViewById(R.id.dialog_up_file_progressbar_exit);
        ProgressBar pb = window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        TextView textView = window.findViewById(R.id.dialog_up_file_progressbar_text);
        TextView textView_jindu = window.findViewById(R.id.dialog_up_file_jindu);
        if (DeviceFlags.useAltLoadingGif())
            ImageLoader2.loadGif(R.drawable.gif_loding11, ivGif, context);
        else
            ImageLoader2.loadGif(R.drawable.gif_loading6, ivGif, context);
        textView.setText("正在下载文件…");
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOperationHint(waitDialog, "文件正在下载，是否确定取消?");
            }
        });
        // Reads fileKey from the field, so a resetState before retry would request an empty key.
        startDownloadAfterWait(
                fileKey,
                pb,
                waitDialog,
                textView_jindu,
                textView );

    }

    /**
     * Confirmation shown when a progress dialog is closed. Cancel only closes the hint. OK sends
     * status "2", cancels every stage and dismisses fatherDialog. The hint dialog is cached per
     * context and can be dismissed by touch outside or back.
     */
    public final void showOperationHint(AlertDialog fatherDialog, String hint) {
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(context).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    }
                }
        );
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView textView = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView btn_ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView btn_cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);
        textView.setText(hint);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFileStatus("2", fileKey);
                hintDialog.dismiss();
                cancelConvert();
                fatherDialog.dismiss();
            }
        });
    }

    /**
     * Reports a problem with the app version name, Build.MODEL, a payload such as a JSON copy of
     * the failing bean or the file key, and a message tag. It does not block, and failures become
     * an empty bean and are dropped.
     */
    public final void sendDeviceLog(String str1, String str2) {
        String deviceId = AppUtils.getAppVersionName();
        ApiClient.getApi().reportError(deviceId, Build.MODEL, str1, str2)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) {

                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.toString();
                    }
                })
                .subscribe();
    }

    /**
     * Sends a status for a file key without waiting for the reply. The failure paths and the
     * cancel confirmation send "2", and errors are swallowed.
     */
    public final void updateFileStatus(String status, String fileKey) {
        ApiClient.getApi().updateFileState(fileKey, status)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) {

                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.toString();
                    }
                })
                .subscribe();
    }

    /**
     * Maps the 0–360 scale to a truncated percentage: 120 gives 33%, 358 gives 99% (99.44
     * truncated) and 360 gives 100%.
     */
    public final void setPercentText(TextView textView_jindu, int progress) {
        textView_jindu.setText((int) (((float) progress / 360) * 100) + "%");
    }
}
