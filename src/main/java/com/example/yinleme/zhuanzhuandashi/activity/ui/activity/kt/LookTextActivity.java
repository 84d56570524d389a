/*
 * Displays one of three long texts chosen by the "title" intent extra, which also becomes the
 * header. onCreate sizes the status-bar spacer and makes the back icon finish the activity. It
 * then loads the string resource that matches the title, substitutes the app name from
 * R.string.title_name for a fixed product name in it, and sets the result on the content view. The
 * privacy text gets a longer chain of substitutions when DeviceFlags.isEnabled reports true. Link
 * taps in the content view are enabled whatever the title. Views come from getCachedView, which
 * keeps findViewById results.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.DeviceFlags;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringExtensionsKt;

public final class LookTextActivity extends BaseActivity<ActivityPresenter> {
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
      // Null lookups are not stored, so a missing id is searched again each time.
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
      this.setContentView(R.layout.activity_look_text);
      View statusView = this.getCachedView(R.id.layout_status_height);
      statusView.getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);
      ((ImageView)this.getCachedView(R.id.acitvity_look_text_back)).setOnClickListener(view -> LookTextActivity.onBackClick(this, view));
      // Null when the caller passed no extra; the header is then set to null and no content text
      // is loaded.
      String title = this.getIntent().getStringExtra("title");
      ((TextView)this.getCachedView(R.id.acitvity_look_text_title)).setText(title);
      String appName = this.getString(R.string.title_name);
      // Intrinsics throws if getString returned null, so appName is non-null for every
      // substitution below.
      Intrinsics.checkNotNullExpressionValue(appName, "getString(R.string.title_name)");
      if (title != null) {
         // Pick the document by title; the app name placeholder is replaced in each text
         int hashCode = title.hashCode();
         String text;
         // A hash comparison only narrows the choice; the equals check that follows decides. A
         // title with a matching hash but different text falls through and leaves the content
         // unset.
         if (hashCode != 867926359) {
            if (hashCode != 918350990) {
               if (hashCode == 1179052776 && title.equals("隐私政策")) {
                  // Each replace$default call works on the previous call's result, so order
                  // matters: the full contact paragraph is handled before the shorter address
                  // fragment it contains.
                  if (DeviceFlags.isEnabled(this)) {
                     TextView contentView = (TextView)this.getCachedView(R.id.acitvity_look_text_content);
                     text = this.getString(R.string.zhengce);
                     Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.zhengce)");
                     text = StringExtensionsKt.replace$default(text, "转转大师PDF转换器", appName, false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "2022年2月21日", "2021年05月24日", false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "2022年3月1日", "2021年10月01日", false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "示例甲企业", "示例乙企业", false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "进入APP切换至我的页面，点击头像进入个人信息页面，在个人信息页面点击页面下方的注销账号按钮进行账号注销操作", "点击我的页面的个人信息，进入个人信息页面，点击页面下方的注销账号进行账号注销", false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "（1）示例乙企业，成立于2021年11月26日，公司地址：示例省示例市示例区示例大厦1号，联系电话10000000001；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。", "（1）示例乙企业，成立于2018年11月29日，公司地址：示例市示例区示例路2号，联系电话10000000002；如您想更详细了解我们的公司、平台，您可以通过本政策提供的联系方式或本应用内置的联系窗口，与我们取得联系。", false, 4, null);
                     text = StringExtensionsKt.replace$default(text, "示例省示例市示例区示例大厦1号，联系电话10000000001", "示例市示例区示例路2号，联系电话10000000002", false, 4, null);
                     contentView.setText(text);
                  } else {
                     // When the flag is off, only the product name is swapped and one heading line
                     // is replaced with an empty string.
                     TextView contentView = (TextView)this.getCachedView(R.id.acitvity_look_text_content);
                     text = this.getString(R.string.zhengce);
                     Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.zhengce)");
                     text = StringExtensionsKt.replace$default(text, "转转大师PDF转换器", appName, false, 4, null);
                     contentView.setText(StringExtensionsKt.replace$default(text, "图片压缩工具--隐私政策", "", false, 4, null));
                  }
               }
            } else if (title.equals("用户协议")) {
               TextView contentView = (TextView)this.getCachedView(R.id.acitvity_look_text_content);
               String agreementText = this.getString(R.string.xieyi);
               Intrinsics.checkNotNullExpressionValue(agreementText, "getString(R.string.xieyi)");
               contentView.setText(StringExtensionsKt.replace$default(agreementText, "转转大师PDF转换器", appName, false, 4, null));
            }
         } else if (title.equals("注销协议")) {
            TextView contentView = (TextView)this.getCachedView(R.id.acitvity_look_text_content);
            text = this.getString(R.string.logout);
            Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.logout)");
            contentView.setText(StringExtensionsKt.replace$default(text, "转转大师PDF转换器", appName, false, 4, null));
         }
      }

      ((TextView)this.getCachedView(R.id.acitvity_look_text_content)).setMovementMethod(LinkMovementMethod.getInstance());
   }

   public static final void onBackClick(LookTextActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.finish();
   }
}
