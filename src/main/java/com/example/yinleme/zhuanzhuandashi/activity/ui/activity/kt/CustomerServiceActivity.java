/*
 * Builds a customer service screen whose contact options depend on DeviceFlags: a phone number, an
 * online chat entry, a QR-code dialog and a FAQ link. onCreate adjusts labels and visibility, then
 * wires each option to a dialog or an activity. Phone and chat taps both go through
 * showSureDialog, which asks for confirmation; the chat path then calls openQq to open a chat URL
 * in an external app. A long press in the QR dialog saves the code image to the camera folder.
 * Both dialogs are created lazily once and kept in fields for reuse.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ImageUtils;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.R.id;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.CommonUtils;
import unnamed.DeviceFlags;
import unnamed.ToastUtils;

public final class CustomerServiceActivity extends BaseActivity<ActivityPresenter> {
   /**
    * Number shown in the confirmation message. The phone handler sets it before each
    * showSureDialog call, so the message reflects the current choice.
    */
   public String phoneNumber = "";
   public AlertDialog dialog;
   /**
    * Confirmation dialog, kept separate from dialog, which holds the QR dialog.
    */
   public AlertDialog sureDialog;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   public View findCachedViewById(int viewId) {
      View view = this.viewCache.get(viewId);
      if (view == null) {
         view = findViewById(viewId);
         if (view != null) {
            this.viewCache.put(viewId, view);
         }
      }
      return view;
   }

   /**
    * The text argument is both the mode and the payload. The string "QQ" shows a jump prompt and
    * opens chat on confirm. Any other text shows a dial prompt with phoneNumber and copies text to
    * the clipboard on confirm. The dialog is reused, and its content and listeners are reset on
    * every call.
    */
   public final void showSureDialog(final String text) {
      if (this.sureDialog == null) {
         this.sureDialog = (new AlertDialog.Builder((Context)this)).create();
      }

      AlertDialog current = this.sureDialog;
      if (current != null) {
         current.show();
      }

      current = this.sureDialog;
      if (current != null) {
         current.setCanceledOnTouchOutside(true);
      }

      current = this.sureDialog;
      if (current != null) {
         current.setCancelable(true);
      }

      current = this.sureDialog;
      Window window = current != null ? current.getWindow() : null;
      Objects.requireNonNull(window);
      window.setContentView(R.layout.dialog_sure);
      window.setBackgroundDrawableResource(R.color.transparency);
      window.clearFlags(131080);
      TextView cancel = (TextView)window.findViewById(R.id.dialog_sure_cancle);
      TextView ok = (TextView)window.findViewById(R.id.dialog_sure_ok);
      TextView message = (TextView)window.findViewById(R.id.dialog_sure_text);
      if ("QQ".equals(text)) {
         message.setText("是否同意跳转到" + text);
      } else {
         message.setText("是否拨打" + this.phoneNumber);
      }

      cancel.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            AlertDialog shown = CustomerServiceActivity.this.sureDialog;
            if (shown != null) {
               shown.dismiss();
            }

         }
      });
      ok.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View it) {
            if ("QQ".equals(text)) {
               CustomerServiceActivity.this.openQq();
            } else {
               CommonUtils.copyToClipboard(text);
            }

         }
      });
   }

   public final void openQq() {
      // The install check comes first; a failure to start the intent is still caught and reported
      // with the same toast.
      if (!CommonUtils.isQqInstalled((Context)this)) {
         ToastUtils.show("您还没有安装QQ!");
      } else {
         try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
            // The chat id depends on the region flag: the first URL is kept only in the special
            // region.
            if (!DeviceFlags.isSpecialRegion((Context)this)) {
               url = "mqqwpa://im/chat?chat_type=wpa&uin=100000002";
            }

            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
         } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("您还没有安装QQ!");
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_customer_service);
      findCachedViewById(id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom((Context)this);
      // In the special region, the online entry is relabelled, the weixin entry gets visibility 8,
      // and the phone label is replaced.
      if (DeviceFlags.isSpecialRegion((Context)this)) {
         ((TextView)findCachedViewById(id.activity_customer_service_online)).setText("QQ客服");
         ((TextView)findCachedViewById(id.activity_customer_service_weixin)).setVisibility(8);
         ((TextView)findCachedViewById(id.activity_customer_service_phone)).setText("13000000001");
      }

      // Together with the region check below, this leaves the online entry visible only in the
      // special region, and only when the two platform flags are not both set.
      if (DeviceFlags.isPlatformA() && DeviceFlags.isPlatformB()) {
         ((TextView)findCachedViewById(id.activity_customer_service_online)).setVisibility(8);
      }

      ((ImageView)findCachedViewById(id.activity_customer_service_back)).setOnClickListener(it -> finish());
      ((TextView)findCachedViewById(id.activity_customer_service_phone)).setOnClickListener(it -> {
         // The number is chosen by the region flag and stored in phoneNumber before showSureDialog
         // reads it for the message.
         if (DeviceFlags.isSpecialRegion((Context)this)) {
            this.phoneNumber = "13000000001";
            showSureDialog("13000000001");
         } else {
            this.phoneNumber = "13000000002";
            showSureDialog("13000000002");
         }
      });
      if (!DeviceFlags.isSpecialRegion((Context)this)) {
         ((TextView)findCachedViewById(id.activity_customer_service_online)).setVisibility(8);
      }

      ((TextView)findCachedViewById(id.activity_customer_service_online)).setOnClickListener(it -> showSureDialog("QQ"));
      ((TextView)findCachedViewById(id.activity_customer_service_weixin)).setOnClickListener(it -> showWeixinDialog());
      ((TextView)findCachedViewById(id.activity_customer_service_faq)).setOnClickListener(it -> startActivity(new Intent(this, IssueActivity.class)));
   }

   /**
    * The QR dialog is built once; on every call its content is reset to dialog_weixin. The lanren
    * flavor swaps in its own QR picture; otherwise the layout's image stays.
    */
   public final void showWeixinDialog() {
      if (this.dialog == null) {
         this.dialog = (new AlertDialog.Builder((Context)this)).create();
      }

      AlertDialog current = this.dialog;
      if (current != null) {
         current.show();
      }

      current = this.dialog;
      if (current != null) {
         current.setCanceledOnTouchOutside(true);
      }

      current = this.dialog;
      if (current != null) {
         current.setCancelable(true);
      }

      current = this.dialog;
      Window window = current != null ? current.getWindow() : null;
      Objects.requireNonNull(window);
      window.setContentView(R.layout.dialog_weixin);
      window.setBackgroundDrawableResource(R.color.transparency);
      window.clearFlags(131080);
      ImageView cancel = (ImageView)window.findViewById(R.id.dialog_weixin_cancel);
      ImageView qrImage = (ImageView)window.findViewById(R.id.dialog_weixin_image);
      if (DeviceFlags.isLanrenFlavor()) {
         qrImage.setImageResource(R.drawable.wxcode_lanren);
      }

      cancel.setOnClickListener(it -> dismissWeixinDialog(it));
      // A long press saves the code image; the listener returns the result of saveQrCode, which is
      // always true.
      qrImage.setOnLongClickListener(it -> saveQrCode(it));
   }

   private final void dismissWeixinDialog(View it) {
      AlertDialog current = this.dialog;
      if (current != null) {
         current.dismiss();
      }

   }

   private final boolean saveQrCode(View it) {
      // The file name is fixed, so each save overwrites the previous one in the camera directory.
      String path = CommonUtils.getCameraDirectory() + "zzdscode" + ".jpg";
      Bitmap bitmap;
      // Uses the same flavor check as showWeixinDialog to choose which image to save.
      if (DeviceFlags.isLanrenFlavor()) {
         bitmap = decodeRawBitmap(R.drawable.wxcode_lanren);
      } else {
         bitmap = decodeRawBitmap(R.drawable.erweima);
      }

      Bitmap img = bitmap;
      // On failure, the dialog stays open and a toast reports it. true is still returned, so the
      // long press counts as handled.
      if (!ImageUtils.save(img, path, Bitmap.CompressFormat.JPEG, true)) {
         ToastUtils.show("保存失败!");
         return true;
      }
      File saveFile = new File(path);
      // A media-scan broadcast for the saved file lets gallery apps pick it up.
      this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(saveFile.getPath()))));
      ToastUtils.show("保存成功!");
      AlertDialog current = this.dialog;
      if (current != null) {
         current.dismiss();
      }

      return true;
   }

   private Bitmap decodeRawBitmap(int resId) {
      // Decodes straight from the raw resource stream and closes the stream in finally, even if
      // decoding throws; errors on close are ignored.
      InputStream in = this.getResources().openRawResource(resId);
      try {
         return (new BitmapDrawable(this.getResources(), in)).getBitmap();
      } finally {
         try {
            in.close();
         } catch (IOException ignored) {
         }
      }
   }

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }
}
