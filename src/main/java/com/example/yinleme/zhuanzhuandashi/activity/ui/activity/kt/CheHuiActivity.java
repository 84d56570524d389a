/*
 * Shows a confirmation screen. Its confirm button posts a PaymentEvent tagged "chehui" on the
 * default EventBus and then closes, while the back button closes without posting. In onCreate, the
 * phrase "CAD转PDF" in the two text views' layout text is swapped for the title_name string, so the
 * wording follows the app title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.R.id;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.PaymentEvent;
import unnamed.StringExtensionsKt;

public final class CheHuiActivity extends BaseActivity<ActivityPresenter> {
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   /**
    * Memoising lookup: found views are cached by id, and misses are looked up again on every call.
    */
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

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_che_hui);
      findCachedViewById(id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom((Context)this);
      ((ImageView)findCachedViewById(id.activity_chehui_back)).setOnClickListener(it -> finish());
      ((TextView)findCachedViewById(id.activity_chehui_ok)).setOnClickListener(it -> {
         // Only the tag carries meaning; the other fields are empty strings and zero. The event is
         // posted before finish is called.
         EventBus.getDefault().post(new PaymentEvent("chehui", "", "", "", "", 0));
         finish();
      });
      // Texts are read back from the views after setContentView, so the replacement works on
      // whatever the layout supplies; if the phrase is absent, the text is set back unchanged.
      String text = ((TextView)findCachedViewById(id.activity_chehui_text1)).getText().toString();
      String text2 = ((TextView)findCachedViewById(id.activity_chehui_text2)).getText().toString();
      String title = this.getString(R.string.title_name);
      ((TextView)findCachedViewById(id.activity_chehui_text1)).setText(StringExtensionsKt.replace$default(text, "CAD转PDF", title, false, 4, null));
      ((TextView)findCachedViewById(id.activity_chehui_text2)).setText(StringExtensionsKt.replace$default(text2, "CAD转PDF", title, false, 4, null));
   }

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }
}
