/*
 * Shows the account-deletion screen and lets the user go on only after ticking two checkboxes.
 * onCreate sizes the status-bar spacer, underlines the two titles, labels the agreement link with
 * the app name and sets three click handlers. Back finishes the activity, the agreement opens
 * LookTextActivity with the title that activity matches to load the deletion text, and confirm
 * moves on to LogOutSuccessActivity only when both boxes are ticked. Views come from
 * getCachedView, which keeps findViewById results in viewCache.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.ToastUtils;
import kotlin.jvm.internal.Intrinsics;

public final class LogOutActivity extends BaseActivity<ActivityPresenter> {
   public Map viewCache = new LinkedHashMap();

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }

   // Looks a view up by id and keeps it for later calls
   public View getCachedView(int id) {
      Map cache = this.viewCache;
      Object cached = cache.get(id);
      View view = (View)cached;
      // Null results are not stored, so an id absent from the layout yields null here and is
      // searched again on every later call.
      if (cached == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         } else {
            view = null;
         }
      }

      return view;
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_log_out);
      View statusView = this.getCachedView(R.id.layout_status_height);
      statusView.getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);
      ((ImageView)this.getCachedView(R.id.activity_logout_back)).setOnClickListener(view -> LogOutActivity.onBackClick(this, view));
      TextPaint title2FlagsPaint = ((TextView)this.getCachedView(R.id.activity_logout_title2)).getPaint();
      // setFlags replaces every paint flag, clearing anti-aliasing along with the rest, so
      // anti-aliasing is switched back on next; doing these two steps in the other order would
      // lose it.
      title2FlagsPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

      // getCachedView returns the same cached TextView, so this is the same TextPaint changed just
      // above.
      TextPaint title2AliasPaint = ((TextView)this.getCachedView(R.id.activity_logout_title2)).getPaint();
      title2AliasPaint.setAntiAlias(true);

      TextPaint title1FlagsPaint = ((TextView)this.getCachedView(R.id.activity_logout_title1)).getPaint();
      title1FlagsPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

      TextPaint title1AliasPaint = ((TextView)this.getCachedView(R.id.activity_logout_title1)).getPaint();
      title1AliasPaint.setAntiAlias(true);

      ((TextView)this.getCachedView(R.id.activity_logout_xieyi)).setOnClickListener(view -> LogOutActivity.openAgreement(this, view));
      TextView agreementView = (TextView)this.getCachedView(R.id.activity_logout_xieyi);
      // The label reads as the app name followed by the deletion-agreement suffix, inside Chinese
      // title brackets.
      StringBuilder builder = (new StringBuilder()).append("《");
      Resources resources = this.getResources();
      agreementView.setText(builder.append(resources.getString(R.string.title_name)).append("账号注销协议》").toString());
      ((TextView)this.getCachedView(R.id.activity_logout_ok)).setOnClickListener(view -> LogOutActivity.onConfirmLogout(this, view));
   }

   public static final void onBackClick(LogOutActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.finish();
   }

   public static final void openAgreement(LogOutActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intent intent = new Intent(activity, LookTextActivity.class);
      // LookTextActivity compares its title extra against this exact string to load the deletion
      // agreement; any other string leaves its content unset.
      intent.putExtra("title", "注销协议");
      activity.startActivity(intent);
   }

   public static final void onConfirmLogout(LogOutActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      CheckBox firstCheck = (CheckBox)activity.getCachedView(R.id.activity_logout_ck1);
      boolean confirmed = firstCheck.isChecked();
      // The second box is read only when the first is checked; for example, first checked and
      // second unchecked gives false and shows the toast.
      if (confirmed) {
         CheckBox secondCheck = (CheckBox)activity.getCachedView(R.id.activity_logout_ck2);
         confirmed = secondCheck.isChecked();
      } else {
         confirmed = false;
      }

      if (confirmed) {
         Intent intent = new Intent(activity, LogOutSuccessActivity.class);
         activity.startActivity(intent);
         // Finishing removes the deletion screen from the back stack, so pressing back on the
         // success screen does not return to it.
         activity.finish();
      } else {
         ToastUtils.show("请先确认上述条件是否满足");
      }
   }
}
