/*
 * Shows a static screen of import instructions. onCreate inflates the layout, sets a spacer's
 * height to the device's status bar height, makes the back icon finish the activity, and fills one
 * instruction line with the app name from resources. Views are fetched through getCachedView,
 * which keeps findViewById results in viewCache.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import kotlin.jvm.internal.Intrinsics;

public final class InToFileActivity extends BaseActivity<ActivityPresenter> {
   /**
    * Keyed by the boxed view id and filled lazily by getCachedView, never cleared by the shown
    * code.
    */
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
      // Only non-null lookups are stored, so an id missing from the layout returns null and is
      // searched again on each later call.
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
      this.setContentView(R.layout.activity_in_to_file);
      View statusView = this.getCachedView(R.id.layout_status_height);
      // The layout must contain this spacer id, because the lookup result is used without a null
      // check; its height is set to the status bar height from CommonUtils.
      statusView.getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);
      ((ImageView)this.getCachedView(R.id.into_file_back)).setOnClickListener(view -> InToFileActivity.onBackClick(this, view));
      TextView textView = (TextView)this.getCachedView(R.id.into_file_text);
      StringBuilder builder = new StringBuilder();
      Resources resources = this.getResources();
      // Builds the second instruction step by putting the app name from R.string.title_name
      // between a fixed Chinese prefix and suffix.
      textView.setText(builder.append("2、在弹出的选择框中选择“").append(resources.getString(R.string.title_name)).append("”导入即可").toString());
   }

   public static final void onBackClick(InToFileActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.finish();
   }
}
