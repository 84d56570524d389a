/*
 * Compresses one chosen image to JPEG and saves it under the camera directory. initViews reads the
 * path from the "selectPic" extra, decodes and shows the bitmap, picks the output name, and wires
 * the back button, the quality seek bar and the compress button. PNG input passes through a
 * confirmation dialog first, while other input goes straight on. Both paths may watermark the
 * bitmap, then compressInBackground runs compressAndSave on a new thread and posts message 1 to
 * handler, which dismisses the loading dialog and finishes the activity. The fields quality,
 * picPath, sourceFile and outputName are shared between setup and the worker thread.
 */
package com.example.yinleme.zhuanzhuandashi.utils.ocode11.plicingpictureutils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.LogUtil;
import unnamed.ToastUtils;
import unnamed.WatermarkUtils;

public class PictureCompressionActivity extends BaseActivity<ActivityPresenter> {
    public Bitmap originalBitmap;
    public TextView originalSizeView;
    public ImageView originalImageView;
    public String picPath;
    /**
     * Target size as a percentage of the source file size. The seek bar overwrites it, and callers
     * turn it into a 0–1 fraction by multiplying by 0.01; it stays 50 until the bar is moved.
     */
    public int quality = 50;
    public File sourceFile;
    public String outputName;
    /**
     * Created lazily by showPngConvertDialog and reused on later taps, with its click listeners
     * rebound each time it is shown.
     */
    public AlertDialog exitDialog;

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_compression);

        initViews();
    }

    public final void initViews() {
        final View status_view = findViewById(R.id.layout_status_height_pic_com);
        ViewGroup.LayoutParams lp_view = status_view.getLayoutParams();
        // Sizes the placeholder view to the status bar height so the layout clears it.
        lp_view.height = CommonUtils.getStatusBarHeightFrom(PictureCompressionActivity.this);
        MobclickAgent.onEvent(this, "get_into_picture_compress");
        ImageView back = (ImageView) findViewById(R.id.activity_picture_compression_back);//back
        originalImageView = (ImageView) findViewById(R.id.img_original_pic);//原图
        originalSizeView = (TextView) findViewById(R.id.tv_original_size);//原图大小
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar_compress);//seekBar
        final TextView num = (TextView) findViewById(R.id.tv_seekBar_num);//显示进度数字
        final TextView compress = (TextView) findViewById(R.id.tv_compress);//开始压缩

        // The "selectPic" extra is required: a missing extra makes toString throw
        // NullPointerException. The path decides both the output extension and whether the PNG
        // dialog is shown.
        picPath = getIntent().getStringExtra("selectPic").toString();
        sourceFile = new File(picPath);//原图文件
        // This decoded bitmap is the input to every compress path, with or without a watermark.
        originalBitmap = CommonUtils.decodeBitmapWithRotation(sourceFile.getPath(), true);
        originalImageView.setImageBitmap(originalBitmap);
        originalSizeView.setText("原图大小：" + CommonUtils.formatFileSize(CommonUtils.getFileSize(sourceFile)));
        // The extension check is case-sensitive. The two JPEG endings are copied; the PNG endings
        // and any other ending, such as ".JPG", get ".jpg", since the output is always JPEG. The
        // name is the current millis plus the extension.
        if (picPath.endsWith(".png")) {
            outputName = System.currentTimeMillis() + ".jpg";//保存图片名称，压缩后为jpg格式
        } else if (picPath.endsWith(".PNG")) {
            outputName = System.currentTimeMillis() + ".jpg";//保存图片名称，压缩后为jpg格式
        } else if (picPath.endsWith(".jpeg")) {
            outputName = System.currentTimeMillis() + ".jpeg";//保存图片名称，与输入文件类型保持一致
        } else if (picPath.endsWith(".jpg")) {
            outputName = System.currentTimeMillis() + ".jpg";//保存图片名称，与输入文件类型保持一致
        } else {
            outputName = System.currentTimeMillis() + ".jpg";//保存图片名称，压缩后为jpg格式
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is used directly as the percent. For example, 30 gives quality 30 and
                // later a fraction of 0.3.
                num.setText(progress + "%");
                quality = progress;
                MobclickAgent.onEvent(PictureCompressionActivity.this, "click_into_picture_compres_yscd");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        compress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(PictureCompressionActivity.this, "click_into_picture_compres_ljys");

                // Only an all-lowercase or all-uppercase .png ending goes through the confirmation
                // dialog; a mixed-case ending such as .Png goes straight to compression.
                if (picPath.endsWith(".png") || picPath.endsWith(".PNG")) {
                    showPngConvertDialog(originalBitmap, (float) (quality * 0.01));
                } else {
                    (PictureCompressionActivity.this).showLoadingDialog();
                    Bitmap sourcePic = null;
                    // The bitmap stays unwatermarked only when a token exists and App.payStatus is
                    // not "0". Otherwise the shuiyin_icon drawable is overlaid through
                    // WatermarkUtils with the arguments 15 and 15.
                    if (!TextUtils.isEmpty(App.getInstance().getToken()) && !"0".equals(App.payStatus)) {
                        sourcePic = originalBitmap;
                    } else {
                        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin_icon);
                        sourcePic = WatermarkUtils.addWatermark(PictureCompressionActivity.this, originalBitmap, btm, 15, 15);//水印图
                    }
                    // Compression and saving run off the UI thread, and the loading dialog stays
                    // up until the handler receives message 1.
                    compressInBackground(sourcePic, (float) (quality * 0.01));
                }
            }
        });

        // Assigned before any worker can start, because the worker thread posts to this field. The
        // no-argument Handler binds to the calling thread's looper, here the main thread, so the
        // dismiss and finish calls run on the UI thread. Message 1 is the only one handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    (PictureCompressionActivity.this).dismissLoadingDialog();
                    PictureCompressionActivity.this.finish();
                }
            }
        };

    }

    // png压缩后会转为jpg，先弹框确认
    public final void showPngConvertDialog(final Bitmap originalBitmap, final float quality) {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).create();
        }
        exitDialog.show();
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setCancelable(true);
        Window window = exitDialog.getWindow();
        window.setContentView(R.layout.dialog_exit_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the custom content view take focus and the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final TextView title = (TextView) window.findViewById(R.id.dialog_exit_hint_title);
        final TextView text = (TextView) window.findViewById(R.id.dialog_exit_hint_text);
        final TextView sure = (TextView) window.findViewById(R.id.dialog_exit_hint_ok);
        final TextView cancel = (TextView) window.findViewById(R.id.dialog_exit_hint_cancel);
        title.setText("温馨提示");
        text.setText("png压缩后将会变成jpg格式，是否需要压缩？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        // Confirm repeats the compress button's watermark choice with the quality passed in, then
        // closes the dialog.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (PictureCompressionActivity.this).showLoadingDialog();
                Bitmap sourcePic;
                if (!TextUtils.isEmpty(App.getInstance().getToken()) && !"0".equals(App.payStatus)) {
                    sourcePic = originalBitmap;
                } else {
                    Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin_icon);
                    sourcePic = WatermarkUtils.addWatermark(PictureCompressionActivity.this, originalBitmap, btm, 15, 15);//水印图
                }
                compressInBackground(sourcePic, quality);
                exitDialog.dismiss();
            }
        });

    }


    /**
     * Runs on the worker thread. It starts from a quality-100 JPEG encode, then re-encodes at
     * lower qualities until the bytes fit within quality times the source file size. For example,
     * a 2,000,000-byte source at 0.3 gives a maxSize of 600,000.
     */
    public final void compressAndSave(Bitmap bitmap, float quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (!picPath.endsWith(".png")) {
            picPath.endsWith(".PNG");
        }
        bitmap.compress(compressFormat, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        long fileSize = CommonUtils.getFileSize(sourceFile);
        long maxSize = (long) (fileSize * quality);
        LogUtil.log("baos.length===" + baos.toByteArray().length +
                "/maxsize==" + maxSize);
        int options = 90;
        // Each pass re-encodes from the bitmap, not from the previous output. options runs 90, 85,
        // …, 5, 0. After the encode at 0 the check 0 >= 5 fails and the loop breaks, even if the
        // result is still over maxSize. With a maxSize of 0, as from an empty file or quality 0,
        // it always runs down to that last pass.
        while (baos.toByteArray().length > maxSize) { //压缩后图片大于原图大小乘以所选百分比时，继续循环压缩
            baos.reset(); //清空baos
            bitmap.compress(compressFormat, options, baos);//按options的质量压缩，把压缩后的图片存放到baos中
            if (options >= 5) {
                options -= 5; //每次都减少5
            } else {
                break;
            }
        }
        LogUtil.log("baos.length===" + baos.toByteArray().length);
        // The target path joins getCameraDirectory() and the name chosen in initViews.
        String filePath = CommonUtils.getCameraDirectory() + outputName;
        File file = new File(filePath);//将要保存图片的路径
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file so it appears in galleries.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("保存失败!");
            // On failure it toasts and returns without saving a record. compressAndSave still
            // returns normally, so the worker posts message 1 and the page closes anyway.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The lines from here run only when the write above succeeded. The recorded size is
        // that of the compressed bitmap, including any watermark.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Records the name, the save time and a size label such as "1080 x 1920px".
        CommonUtils.saveFileRecord(outputName, System.currentTimeMillis(), w + " x " + h + "px");

        ToastUtils.show("保存成功!" + "已保存至" + CommonUtils.getCameraDirectory() + outputName);

    }

    public Handler handler;

    // 在子线程中压缩保存，完成后通知handler关闭页面
    public final void compressInBackground(final Bitmap bitmap, final float quality) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // compressAndSave also returns normally when the save fails, so message 1 is
                // posted unless an uncaught exception escapes.
                compressAndSave(bitmap, quality);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message so the handler does not finish an already destroyed activity.
        // The worker thread itself is not stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the Umeng agent can track the page session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
