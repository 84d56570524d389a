/*
 * Shows the signed-in user's profile screen, filled from the launching Intent's extras, and styles
 * its header by the purchased package. onCreate reads the extras into fields, writes them to the
 * views and wires every click listener. applyVipStyle picks the header background, tag icon and
 * text colours from the package name. The phone row starts BindPhoneActivity only while the bind
 * hint is showing, and onActivityResult writes the returned number back into that row. The exit
 * button clears the session, preferences and App's static user state, posts logout and pay events,
 * then closes. Every view lookup goes through findCachedView, which memoises results in viewCache.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.DeviceFlags;
import unnamed.ImageLoader2;
import unnamed.LogoutEvent;
import unnamed.MainEvent;
import unnamed.PayEvent;

public final class PersonalInforActivity extends BaseActivity<ActivityPresenter> {
   /**
    * Holds resolved views by resource id and is filled lazily by findCachedView; lookups that find
    * no view are never stored here.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   /**
    * onCreate overwrites all seven of these strings from Intent extras. Because String.valueOf
    * turns a missing extra into the text "null", none of them is ever null after onCreate.
    */
   public String vipTime = "";
   public String userName = "立即登录";
   public String isVip = "0";
   public String vipTimeText = "您尚不是会员";
   public String headUrl = "";
   public String phone = "";
   public String packName = "";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_personal_infor);
      // Sizes the spacer view to the status bar height so the header content starts below the
      // system status bar.
      ViewGroup.LayoutParams layoutParams = findCachedView(R.id.layout_status_height).getLayoutParams();
      layoutParams.height = CommonUtils.getStatusBarHeightFrom(this);
      // A missing "name" extra shows as the word "null" here rather than keeping the default text.
      this.userName = String.valueOf(this.getIntent().getStringExtra("name"));
      this.isVip = String.valueOf(this.getIntent().getStringExtra("isVip"));
      this.vipTimeText = String.valueOf(this.getIntent().getStringExtra("vipTimeText"));
      this.vipTime = String.valueOf(this.getIntent().getStringExtra("vipTime"));
      this.headUrl = String.valueOf(this.getIntent().getStringExtra("head"));
      this.phone = String.valueOf(this.getIntent().getStringExtra("phone"));
      this.packName = String.valueOf(this.getIntent().getStringExtra("packName"));
      ((TextView)findCachedView(R.id.activity_personal_infor_id)).setText(this.userName);
      ((TextView)findCachedView(R.id.activity_personal_infor_uid_text)).setText(this.session.getUserType());
      // When both flags hold, the whole head section is set to GONE (8); its text and styling are
      // still applied below but stay hidden.
      if (DeviceFlags.isShoolMode() && DeviceFlags.isAppAudit()) {
         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout_all)).setVisibility(8);
      }

      // On a big screen in audit, the exact default "not a member" text is swapped for a neutral
      // greeting. Any other value, on any device, is rendered as HTML.
      if (DeviceFlags.isBigScreen(this) && DeviceFlags.isAppAudit()) {
         if (Objects.equals("您尚不是会员", this.vipTimeText)) {
            ((TextView)findCachedView(R.id.activity_personal_infor_vip)).setText("欢迎使用");
         } else {
            ((TextView)findCachedView(R.id.activity_personal_infor_vip)).setText(Html.fromHtml(this.vipTimeText));
         }
      } else {
         ((TextView)findCachedView(R.id.activity_personal_infor_vip)).setText(Html.fromHtml(this.vipTimeText));
      }

      // Only the exact string "1" counts as VIP and gets the renew label; "0", "null" or anything
      // else gets the open-membership label.
      if (Objects.equals(this.isVip, "1")) {
         ((TextView)findCachedView(R.id.activity_personal_infor_openvip)).setText("续费会员");
      } else {
         ((TextView)findCachedView(R.id.activity_personal_infor_openvip)).setText("开通会员");
      }

      // Must run after setContentView, since it restyles the header views it looks up.
      this.applyVipStyle(this.packName);
      ImageLoader2.load(this.headUrl, (ImageView)findCachedView(R.id.activity_personal_infor_head), R.drawable.head_icon);
      ((ImageView)findCachedView(R.id.activity_personal_infor_back)).setOnClickListener((it) -> {
         onBackClick(this, it);
      });
      // A missing phone extra becomes "null", which has length 4, so only an empty string reaches
      // the bind hint.
      if (this.phone.length() > 0) {
         ((TextView)findCachedView(R.id.activity_personal_infor_phone_text)).setText(this.phone);
      } else {
         // The hint is HTML-coloured, but its plain text is exactly "绑定手机", which is the string
         // onPhoneClick compares against.
         TextView phoneText = (TextView)findCachedView(R.id.activity_personal_infor_phone_text);
         Spanned bindPhoneHint = Html.fromHtml("<font color=\"#FF5563\">绑定手机</font>");
         phoneText.setText(bindPhoneHint);
      }

      ((TextView)findCachedView(R.id.activity_personal_infor_weixin_text)).setText(Html.fromHtml("<font color=\"#FF5563\">绑定微信</font>"));
      ((LinearLayout)findCachedView(R.id.activity_personal_infor_phone)).setOnClickListener((it) -> {
         onPhoneClick(this, it);
      });
      ((TextView)findCachedView(R.id.activity_personal_infor_openvip)).setOnClickListener((it) -> {
         onOpenVipClick(this, it);
      });
      ((TextView)findCachedView(R.id.activity_personal_infor_exit)).setOnClickListener((it) -> {
         onExitClick(this, it);
      });
      ((TextView)findCachedView(R.id.activity_personal_infor_zhuxiao)).setOnClickListener((it) -> {
         onLogOutClick(this, it);
      });
   }

   /**
    * The first substring that matches wins, so the order matters: "超级年卡" contains "年" and gets the
    * yearly style, not the super one. In the first three branches the tag icon is only made
    * visible and set when the big-screen audit case does not hold; otherwise the tag keeps its
    * layout default. The "登录" branch and the final else apply identical styling.
    */
   public final void applyVipStyle(String packName) {
      if (packName.contains("周")) {
         if (!DeviceFlags.isBigScreen(this) || !DeviceFlags.isAppAudit()) {
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setVisibility(0);
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_week_vip_iocn));
         }

         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout)).setBackground(ContextCompat.getDrawable(this, R.drawable.my_week_vip_bg));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_vip)).setTextColor(Color.parseColor("#FFFFFF"));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_id)).setTextColor(Color.parseColor("#143B5A"));
      } else if (packName.contains("年")) {
         if (!DeviceFlags.isBigScreen(this) || !DeviceFlags.isAppAudit()) {
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setVisibility(0);
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_year_vip_icon));
         }

         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout)).setBackground(ContextCompat.getDrawable(this, R.drawable.my_year_vip_bg));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_vip)).setTextColor(Color.parseColor("#864108"));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_id)).setTextColor(Color.parseColor("#874705"));
      } else if (packName.contains("超级")) {
         if (!DeviceFlags.isBigScreen(this) || !DeviceFlags.isAppAudit()) {
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setVisibility(0);
            ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_sup_vip_icon));
         }

         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout)).setBackground(ContextCompat.getDrawable(this, R.drawable.my_sup_vip_bg));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_vip)).setTextColor(Color.parseColor("#FBDEC3"));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_id)).setTextColor(Color.parseColor("#FBDEC3"));
      } else if (packName.contains("登录")) {
         ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setVisibility(8);
         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout)).setBackground(ContextCompat.getDrawable(this, R.drawable.my_user_bg_icon));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_vip)).setTextColor(Color.parseColor("#9094A6"));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_id)).setTextColor(Color.parseColor("#382E25"));
      } else {
         ((ImageView)this.findCachedView(R.id.activity_personal_infor_tag)).setVisibility(8);
         ((LinearLayout)this.findCachedView(R.id.activity_personal_head_layout)).setBackground(ContextCompat.getDrawable(this, R.drawable.my_user_bg_icon));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_vip)).setTextColor(Color.parseColor("#9094A6"));
         ((TextView)this.findCachedView(R.id.activity_personal_infor_id)).setTextColor(Color.parseColor("#382E25"));
      }

   }

   /**
    * Closes this screen whenever a MainEvent is posted; the call runs on the main thread.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public final void mainEvent(MainEvent mainEvent) {
      this.finish();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The request code 10002 matches the one used in onPhoneClick, and -1 is RESULT_OK. If data
      // is null, the phone text is set to null.
      if (requestCode == 10002 && resultCode == -1) {
         ((TextView)this.findCachedView(R.id.activity_personal_infor_phone_text)).setText(data != null ? data.getStringExtra("phone") : null);
      }

   }

   public static final void onBackClick(PersonalInforActivity this$0, View it) {
      this$0.finish();
   }

   public static final void onPhoneClick(PersonalInforActivity this$0, View it) {
      // Clicks do nothing once a real number is shown, because only the bind hint's text matches.
      // After a successful bind, onActivityResult replaces the hint, so later clicks are ignored.
      if (Objects.equals(((TextView)this$0.findCachedView(R.id.activity_personal_infor_phone_text)).getText().toString(), "绑定手机")) {
         this$0.startActivityForResult(new Intent(this$0, BindPhoneActivity.class), 10002);
      }

   }

   public static final void onOpenVipClick(PersonalInforActivity this$0, View it) {
      this$0.startActivity(new Intent(this$0, OpenVipActivity.class));
   }

   public static final void onExitClick(PersonalInforActivity this$0, View it) {
      // Session, preferences and App statics are all reset before the events are posted, so any
      // subscriber that reads them during delivery sees logged-out values: quota 100, VIP level 0
      // and the non-member text.
      this$0.session.setToken("");
      this$0.session.setUserType("0");
      this$0.prefs.put("token", "");
      this$0.prefs.put("userid", "");
      this$0.prefs.put("isVip", "");
      App.payStatus = "0";
      App.vipStatus = "0";
      App.memberStatus = "0";
      App.expireStatus = "0";
      App.userName = "";
      App.userAvatar = "";
      App.userPhone = "";
      App.notMemberText = "您尚不是会员";
      App.token = "";
      App.tempList = new ArrayList<>();
      App.quota = 100;
      App.vipLevel = 0;
      App.loginType = 0;
      App.shareCount = 0;
      App.downloadCount = 0;
      // LogoutEvent and then PayEvent("exit", "") tell the other screens about the logout before
      // this activity finishes.
      EventBus.getDefault().post(new LogoutEvent());
      EventBus.getDefault().post(new PayEvent("exit", ""));
      this$0.finish();
   }

   public static final void onLogOutClick(PersonalInforActivity this$0, View it) {
      this$0.startActivity(new Intent(this$0, LogOutActivity.class));
   }

   /**
    * Returns the cached view if present. Otherwise it calls findViewById and caches only a
    * non-null result, so an id missing from the current layout is looked up again on every call
    * and returns null.
    */
   public View findCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }

         cache.put(id, view);
      }

      return view;
   }

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }
}
