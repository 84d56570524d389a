/*
 * Supplies the shared base for the app's screens: screen setup and teardown, a set of reusable
 * pop-up dialogs, and the phone and WeChat sign-in flows. onCreate registers the activity on the
 * default EventBus, builds the presenter, styles the system bars and creates the app folders once
 * storage access is held; onDestroy undoes each of these. Each dialog is built lazily into its own
 * AlertDialog field and then reused, and its content view is set again after show() on every call.
 * Sign-in runs in a fixed order: loginByPhone or loginByWechat stores the token, then
 * fetchUserInfo loads membership data into static App fields and posts login events. The loading
 * dialog and the countdown timer are shared across these calls.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityPresenter;
import unnamed.ActivityStack;
import unnamed.ActivityTracker;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.BaseEvent;
import unnamed.CommonUtils;
import unnamed.DateFormatUtils;
import unnamed.DensityUtils;
import unnamed.DeviceFlags;
import unnamed.Disposable;
import unnamed.DrawableRes;
import unnamed.ExitEvent;
import unnamed.ImageLoader2;
import unnamed.IoScheduler;
import unnamed.LogUtil;
import unnamed.LoginEvent;
import unnamed.MainEvent;
import unnamed.MainScheduler;
import unnamed.Observable;
import unnamed.PayEvent;
import unnamed.PermissionManager;
import unnamed.ResultConsumer;
import unnamed.SharedPrefs;
import unnamed.SmsCodeManager;
import unnamed.ToastUtils;
import unnamed.WxAuthEvent;

/**
 * Abstract base screen; a subclass supplies its presenter through createPresenter, and every
 * dialog and login helper below works on this activity's window.
 */
public abstract class BaseActivity<P extends ActivityPresenter> extends AppCompatActivity {

    /**
     * Set once in onCreate from createPresenter and destroyed in onDestroy when it is non-null.
     */
    public ActivityPresenter presenter;

    /**
     * Reassigned from App.getInstance() in onCreate, so code that runs before onCreate must use
     * mApp or session instead.
     */
    public App app;
    /**
     * Built on the first showLoadingDialog call and reused afterwards; dismissLoadingDialog and
     * setLoadingText do nothing while it is still null.
     */
    public AlertDialog loadingDialog = null;
    /**
     * Shared by showVipUpgradeDialog and showFileLimitDialog, which fill the same dialog_size_hint
     * layout, so whichever of the two was called last sets its text and buttons.
     */
    public AlertDialog vipUpgradeDialog = null;
    public AlertDialog loginDialog = null;
    /**
     * Reused by showBatchConvertDialog; it loads the same dialog_piliang_hint layout as hintDialog
     * but is a separate AlertDialog.
     */
    public AlertDialog batchConvertDialog = null;
    public AlertDialog fileSizeDialog = null;
    public AlertDialog convertSuccessDialog = null;
    public AlertDialog bigImageDialog = null;

    /**
     * The dialog that sends the user to the system app-details page; every way of closing it
     * resets PermissionManager.
     */
    public AlertDialog permissionDialog = null;
    public PowerManager.WakeLock wakeLock = null;

    /**
     * Bottom-anchored dialog that explains storage access before the all-files settings page is
     * opened.
     */
    public AlertDialog storagePermissionDialog=null;
    public AlertDialog hintDialog=null;

    /**
     * Legacy storage pair, for callers that request read and write access to external storage
     * together.
     */
    public String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Camera plus the legacy storage pair, for features that take a photo and then save or read
     * files.
     */
    public String[] cameraStoragePermissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public String[] cameraPermissions = {"android.permission.CAMERA"};
    /**
     * Camera plus the READ_MEDIA_IMAGES and READ_MEDIA_VIDEO permissions, which newer Android
     * releases grant in place of READ_EXTERNAL_STORAGE.
     */
    public String[] cameraMediaPermissions = {"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO"};
    /**
     * Media-only pair, the newer-Android counterpart of storagePermissions.
     */
    public String[] mediaPermissions = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};

    /**
     * Called once from onCreate, after EventBus registration and before setupStatusBar; its result
     * is what onDestroy destroys.
     */
    public abstract ActivityPresenter createPresenter();

    /**
     * Field initializers run at construction, before onCreate, so prefs and mPrefs point to the
     * same SharedPrefs instance on every path.
     */
    public SharedPrefs prefs = SharedPrefs.getInstance();
    // The names several screens use for app and prefs (the same App and SharedPrefs).
    public App mApp = App.getInstance(), session = mApp;
    public SharedPrefs mPrefs = prefs;
    /**
     * The order matters: the activity must be registered on EventBus before any WxAuthEvent
     * arrives, and the presenter exists before setupStatusBar and any subclass code that runs
     * after super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy; if a subclass skipped either call,
        // EventBus would keep delivering events to a dead activity.
        EventBus.getDefault().register(this);
        app = App.getInstance();
        // Records this activity with ActivityTracker; onDestroy calls untrack to remove it again.
        ActivityTracker.track(this);
        presenter = createPresenter();
        // Runs before any subclass setContentView, so the content frame may have no child yet; the
        // branches inside setupStatusBar null-check that child for this reason.
        setupStatusBar();
        // 已获得管理所有文件权限或读取存储权限时，创建文件夹
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            // On Android R and above, all-files access is enough to create the folders. Each
            // ensureDirectory failure is swallowed, so a screen still opens even when a folder
            // cannot be created.
            try {
                CommonUtils.ensureDirectory(App.downDir);
                CommonUtils.ensureDirectory(App.imageCacheDir);
                CommonUtils.ensureDirectory(App.apkDir);
                CommonUtils.ensureDirectory(App.downZipDir);
                CommonUtils.ensureDirectory(App.ttfDir);
            } catch (Exception e) {

            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Fallback for older systems, or when all-files access is missing: the same folders
            // are created only if READ_EXTERNAL_STORAGE has been granted. Without either grant
            // nothing is created here.
            try {
                CommonUtils.ensureDirectory(App.downDir);
                CommonUtils.ensureDirectory(App.imageCacheDir);
                CommonUtils.ensureDirectory(App.apkDir);
                CommonUtils.ensureDirectory(App.downZipDir);
                CommonUtils.ensureDirectory(App.ttfDir);
            } catch (Exception e) {

            }
        }

    }

    /**
     * Releases what onCreate and the login dialog acquired: the EventBus registration, the
     * presenter, the tracker entry, the ActivityStack entry and any running SMS countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.destroy();
        ActivityTracker.untrack(this);
        ActivityStack.getInstance().remove(this);
        // timer is set only once a countdown has started in showLoginDialog, so it can still be
        // null here.
        if (timer != null) {
            timer.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    //设置状态栏以及导航栏
    public final void setupStatusBar() {
        // setupStatusBar has two paths. Most devices get a transparent status bar with dark icons,
        // and the navigation bar is hidden when one exists. When CommonUtils.isHonorKiw() is true,
        // the translucent-status flag is used instead, and a view the height of the status bar is
        // added to the content frame.
        final Window window = getWindow();
        final int color_white = getResources().getColor(R.color.transparency);
        if (!CommonUtils.isHonorKiw()) {
            // The translucent flag has to be cleared, or the status bar color set further down
            // would not take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //实现状态栏图标和文字颜色为暗色
            int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            //如果当前设备有Nav栏，隐藏Nav栏
            if (CommonUtils.hasNavigationBar(BaseActivity.this)) {
                // SYSTEM_UI_FLAG_IMMERSIVE hides the navigation bar until the user swipes it in.
                uiOption = uiOption | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.getDecorView().setSystemUiVisibility(uiOption);

            if (CommonUtils.hasNavigationBar(this)) {
                // Whenever the system changes the bar visibility, for example after a swipe
                // reveals the navigation bar, the full flag set is applied again so the bar hides
                // once more. IMMERSIVE_STICKY is included so later reveals stay only temporary.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        window.getDecorView().setSystemUiVisibility(uiVisibility);
                    }
                });
            }

            //设置状态栏背景色为透明色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, added just above, is required for
            // setStatusBarColor to paint the bar; the color comes from R.color.transparency.
            window.setStatusBarColor(color_white);
            // fitsSystemWindows on the first content child keeps the layout from drawing under the
            // transparent status bar. The child is null-checked because no layout may be set yet.
            View mContentView = ((ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
            if (mContentView != null) {
                mContentView.setFitsSystemWindows(true);
            }
        } else {
            // On this device path the status bar is made translucent, and the spacer view added
            // below gives it a background color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // mContentView is assumed to exist here, since addView is called on it without a null
            // check; only its first child is optional.
            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View mContentChild = mContentView.getChildAt(0);
            if (mContentChild != null) {
                mContentChild.setFitsSystemWindows(true);
            }
            //添加一个假的状态栏
            View mStatusBarView = new View(this);
            // The spacer fills the width and takes its height from
            // CommonUtils.getStatusBarHeight(), so it covers the status bar area.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight());
            mStatusBarView.setLayoutParams(params);
            mStatusBarView.setBackgroundColor(color_white);
            // addView appends the spacer after any layout already present in the content frame.
            mContentView.addView(mStatusBarView);
        }
    }

    /**
     * Converts a value in dp to pixels through DensityUtils.dp2px, for screens that size views in
     * code.
     */
    public int formatValue(int param) {
        return DensityUtils.dp2px(param);
    }

    /**
     * 显示加载对话框
     */
    public void showLoadingDialog() {
        // The dialog is created once and reused; each later call shows the same instance again and
        // re-inflates its content view.
        if (loadingDialog == null) {
            loadingDialog = (new AlertDialog.Builder(this)).create();
        }
        // Showing a dialog on a finishing activity can fail with a window error, so in that case
        // nothing is shown; the dialog object may still have been created above.
        if (!isFinishing()) {
            // show() must come before getWindow().setContentView, because the window content set
            // here replaces the default alert layout only after the dialog has been created by
            // show.
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            Window window = loadingDialog.getWindow();
            // The loading_text view looked up here is the one setLoadingText later changes.
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these flags lets the dialog window take focus and show the keyboard,
            // instead of the default alert behavior. The same pattern repeats in every dialog
            // below.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ImageView loadingImageView = window.findViewById(com.luck.picture.lib.R.id.loading);
            TextView loadingText = window.findViewById(R.id.loading_text);

            // Low-end devices get gif_loding11 and all others get gif_loading6. Both skip Glide's
            // memory cache.
            if (DeviceFlags.isLowEndDevice()) {
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.gif_loding11);
                Glide.with(BaseActivity.this)
                        .load(R.drawable.gif_loding11)
                        .apply(options)
                        .into(loadingImageView);
            } else {
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.gif_loading6);
                Glide.with(BaseActivity.this)
                        .load(R.drawable.gif_loading6)
                        .apply(options)
                        .into(loadingImageView);
            }
            // The listener is set again on every show. On dismiss it clears the image and puts the
            // label back to the default text, so custom text from setLoadingText does not carry
            // over to the next show.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    loadingImageView.setImageBitmap(null);
                    loadingImageView.setBackground(null);
                    loadingImageView.setImageDrawable(null);
                    loadingImageView.setImageResource(0);
                    loadingText.setText("正在加载...");
                }
            });
        }
    }

    /**
     * 关闭加载对话框
     */
    public void dismissLoadingDialog() {
        // Safe to call when no dialog was ever shown or when it is already hidden. Any exception
        // from dismiss, such as one raised after the window is gone, is swallowed.
        try {
            if (loadingDialog != null) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }

    // The names FileListActivity and CadToImageActivity call showLoadingDialog/dismissLoadingDialog by.
    public void showLoading() { showLoadingDialog(); }
    /**
     * Both aliases forward to dismissLoadingDialog, so their behavior is identical.
     */
    public void dismissLoading() { dismissLoadingDialog(); }
    public void hideLoadingDialog() { dismissLoadingDialog(); }

    /**
     * Works only after showLoadingDialog has set the content view. If the dialog was never created
     * the call is ignored, and the text reverts once the dialog is dismissed.
     */
    public void setLoadingText(String loadingText) {
        if (loadingDialog != null) {
            Window window = loadingDialog.getWindow();
            TextView loadingTextView = window.findViewById(R.id.loading_text);
            loadingTextView.setText(loadingText);

        }
    }

    /**
     * 提示框，可带“免费转换一页”和登录入口
     */
    public void showHintDialog(final String hint, final View.OnClickListener okListener, final View.OnClickListener oneListener) {
        // Built once and re-filled on each call. The text and visible parts depend on hint, and
        // both listeners are optional.
        if (hintDialog == null) {
            hintDialog = (new AlertDialog.Builder(this)).create();
        }
        // The dialog cannot be closed by back or an outside tap, so the buttons are the only way
        // out.
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.setCancelable(false);
        Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView hintOk = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView hintText = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView hintCancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        TextView hintOne = window.findViewById(R.id.dialog_piliang_hint_one);
        View hintSpacing = window.findViewById(R.id.dialog_piliang_hint_jianju);
        LinearLayout hintLogin = window.findViewById(R.id.dialog_piliang_hint_login_text);
        hintOk.setText("确定");
        // An empty or null hint shows a built-in explanation about decrypting password-protected
        // PDFs in a smaller 12dp font, with the spacer visible.
        if (TextUtils.isEmpty(hint)) {
            hintSpacing.setVisibility(View.VISIBLE);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            hintText.setText(Html.fromHtml("PDF加密文档需要输入文档密码后才能解密。<br />解密后可永久去除原PDF文件中的各种限制，<br />如PDF无法打印、无法复制等都可以解决。"));
        } else {
            hintText.setText(Html.fromHtml(hint));
            // Hints that mention membership turn the OK button into an open-membership action and
            // show the login row when no token is stored. "非会员" is checked inside this branch
            // because it also contains "会员".
            if (hint.contains("会员")) {
                if (TextUtils.isEmpty(app.getToken())) {
                    hintLogin.setVisibility(View.VISIBLE);
                }
                // Example: hint "非会员每天可转换一页" matches both checks, so the free-one-page button
                // appears; a hint with only "会员" shows the spacer instead.
                if (hint.contains("非会员")) {
                    hintOne.setVisibility(View.VISIBLE);
                } else {
                    hintSpacing.setVisibility(View.VISIBLE);
                }
                hintOk.setText("立即开通");
            } else {
                hintSpacing.setVisibility(View.VISIBLE);
            }
            hintOne.setText("免费转换一页");
        }
        // Every button dismisses the dialog. The login row opens the login dialog first, and the
        // OK and one-page buttons call their listener first when it is not null.
        hintCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        // showLoginDialog is called before this dialog is dismissed, so for a moment the two
        // dialogs overlap.
        hintLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
                hintDialog.dismiss();
            }
        });
        hintOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                hintDialog.dismiss();
            }
        });
        hintOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oneListener != null) {
                    oneListener.onClick(v);
                }
                hintDialog.dismiss();
            }
        });
    }

    /**
     * 显示大图
     */
    public void showBigImage(final String imageUrl) {
        // Full-screen preview of one image. Unlike most dialogs here, it closes on back or an
        // outside tap.
        if (bigImageDialog == null) {
            bigImageDialog = (new AlertDialog.Builder(this)).create();
        }
        bigImageDialog.show();
        bigImageDialog.setCanceledOnTouchOutside(true);
        bigImageDialog.setCancelable(true);
        Window window = bigImageDialog.getWindow();
        window.setContentView(R.layout.dialog_big_image);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final ImageView iamge = window.findViewById(R.id.dialog_big_image_image);
        LinearLayout imageOK = window.findViewById(R.id.dialog_big_image_layout);
        // ImageLoader2 loads imageUrl into the view and uses image_default as the fallback
        // drawable.
        ImageLoader2.load(imageUrl, iamge, R.drawable.image_default);
        imageOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageDialog.dismiss();
            }
        });
    }

    /**
     * 转换份数升级提示
     */
    public void showVipUpgradeDialog() {
        // Tells the user how many documents their plan converts per day and offers an upgrade. It
        // shares vipUpgradeDialog with showFileLimitDialog.
        if (vipUpgradeDialog == null) {
            vipUpgradeDialog = (new AlertDialog.Builder(this)).create();
        }
        vipUpgradeDialog.show();
        vipUpgradeDialog.setCanceledOnTouchOutside(false);
        vipUpgradeDialog.setCancelable(false);
        Window window = vipUpgradeDialog.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView vipUpgradeOk = window.findViewById(R.id.dialog_size_hint_open);
        TextView vipUpgradeText = window.findViewById(R.id.dialog_size_hint_text);
        ImageView vipUpgradeCancel = window.findViewById(R.id.dialog_size_hint_cancel);
        vipUpgradeOk.setText("立即升级");
        // Text is built from App.productId, the plan name, and App.vipLevel, the daily count. Both
        // are filled by fetchUserInfo, so before login they hold whatever App starts with.
        vipUpgradeText.setText(Html.fromHtml(App.productId +"每天可免费转换" + App.vipLevel + "份文档<br />如需转换更多文档，请升级到高级会员"));
        vipUpgradeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipUpgradeDialog.dismiss();
            }
        });
        // Dismisses first, then opens OpenVipActivity. The cancel icon only dismisses.
        vipUpgradeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipUpgradeDialog.dismiss();
                Intent vip = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(vip);

            }
        });
    }

    /**
     * Same dialog and layout as showVipUpgradeDialog, but the text shows the conversions left
     * today.
     */
    public void showFileLimitDialog(final int f) {
        // Negative counts are clamped, so f = -3 shows "0次" while f = 5 shows "5次".
        int limit=f<0?0:f;
        if (vipUpgradeDialog == null) {
            vipUpgradeDialog = (new AlertDialog.Builder(this)).create();
        }
        vipUpgradeDialog.show();
        vipUpgradeDialog.setCanceledOnTouchOutside(false);
        vipUpgradeDialog.setCancelable(false);
        Window window = vipUpgradeDialog.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView vipUpgradeOk = window.findViewById(R.id.dialog_size_hint_open);
        TextView vipUpgradeText = window.findViewById(R.id.dialog_size_hint_text);
        ImageView vipUpgradeCancel = window.findViewById(R.id.dialog_size_hint_cancel);
        vipUpgradeOk.setText("立即升级");
        vipUpgradeText.setText(Html.fromHtml("今日剩余转换次数：" + limit + "次<br />如需转换更多文档，请升级到高级会员"));

        vipUpgradeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipUpgradeDialog.dismiss();
            }
        });

        vipUpgradeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipUpgradeDialog.dismiss();
                Intent vip = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(vip);
            }
        });
    }

    /*
     *开启权限
     **/
    public void showPermissionDialog() {
        // Explains that storage and camera access are needed and offers a link to the system
        // app-details page. It uses the app name from R.string.title_name.
        if (permissionDialog == null) {
            permissionDialog = (new AlertDialog.Builder(this)).create();
        }
        permissionDialog.show();
        // Unlike the other dialogs, this one can be closed by back or an outside tap. The dismiss
        // listener still resets PermissionManager on those paths.
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setCancelable(true);
        Window window = permissionDialog.getWindow();
        window.setContentView(R.layout.dialog_permission);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Dims what is behind the dialog to 20 percent and makes the window full width with no
        // side margin.
        layoutParams.dimAmount = 0.2f;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0.0f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView permissionOk = (TextView) window.findViewById(R.id.dialog_permission_ok);
        TextView permissionRefuse = (TextView) window.findViewById(R.id.dialog_permission_refuse);
        ImageView permissionClose = (ImageView) window.findViewById(R.id.dialog_permission_close);
        TextView permissionText = (TextView) window.findViewById(R.id.dialog_permission_content);
        permissionText.setText("使用该功能需要先开启存储权限以及相机权限请到系统设置-" + getString(R.string.title_name) + "-权限，打开存储和相机权限");
        permissionRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // Each button resets PermissionManager itself, and the dismiss listener resets it
                // again when the dialog closes.
                PermissionManager.getInstance().reset();
            }
        });
        // Opens this package's details page in system settings. The result returns to
        // onActivityResult with request code 40001.
        permissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 40001);
                permissionDialog.dismiss();
                PermissionManager.getInstance().reset();
            }
        });
        permissionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                PermissionManager.getInstance().reset();
            }
        });
        // Runs on every dismissal, including back and outside taps, so the PermissionManager reset
        // happens however the dialog is closed.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                permissionDialog.dismiss();
                PermissionManager.getInstance().reset();
            }
        });
    }

    /**
     * 获取部分权限，解释权限
     */
    public void showStoragePermissionDialog() {
        // Full-width bottom dialog that explains file access before sending the user to the
        // all-files-access setting.
        if (storagePermissionDialog == null) {
            storagePermissionDialog = (new AlertDialog.Builder(this)).create();
        }
        storagePermissionDialog.show();
        // setCancelable is not called here, so back still closes the dialog while an outside tap
        // does not.
        storagePermissionDialog.setCanceledOnTouchOutside(false);
        Window window = storagePermissionDialog.getWindow();
        window.setContentView(R.layout.dialog_permissoon);

        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.horizontalMargin = 0.0f;
        window.setAttributes(attrs);

        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        final TextView okbutton = window.findViewById(R.id.dialog_permissoon_ok);
        TextView cancelButton=window.findViewById(R.id.dialog_permissoon_cancel);
        ImageView icon=window.findViewById(R.id.dialog_permissoon_image);
        TextView titleText=window.findViewById(R.id.dialog_permissoon_title);
        TextView contentText=window.findViewById(R.id.dialog_permissoon_content);

        icon.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, DrawableRes.permissionIcon));
        titleText.setText(getString(R.string.title_name));
        contentText.setText("为了快速查看和保存文档、照片，请允许"+getString(R.string.title_name)+"访问设备上的文件。");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storagePermissionDialog.dismiss();
            }
        });

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The settings page opens only on Android R and above, and only when all-files
                    // access is still missing. On older systems or when access is already held,
                    // the OK button just closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // 判断是否有所有文件访问权限
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                            intent.setData(Uri.parse(String.format("package:%s",  getPackageName())));
                            // The result comes back to onActivityResult with request code 30003.
                            // Any failure to start the activity is logged and the dialog still
                            // closes.
                            startActivityForResult(intent, 30003);
                        }
                    }
                }catch (Exception e){
                    LogUtil.error("requestPermission Exception: "+e.getMessage());
                }
                storagePermissionDialog.dismiss();
            }
        });
    }

    /**
     * 批量转换
     */
    public void showBatchConvertDialog(final String feature, final View.OnClickListener okListener) {
        // Tells the user that feature needs a yearly or higher membership. The wording and visible
        // buttons depend on the login token, on feature and on App.payStatus.
        if (batchConvertDialog == null) {
            batchConvertDialog = (new AlertDialog.Builder(this)).create();
        }
        batchConvertDialog.show();
        batchConvertDialog.setCanceledOnTouchOutside(false);
        batchConvertDialog.setCancelable(false);
        Window window = batchConvertDialog.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView batchConvertOk = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView batchConvertText = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView batchConvertCancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        LinearLayout batchConvertLogin = window.findViewById(R.id.dialog_piliang_hint_login_text);
        TextView batchConvertOne = window.findViewById(R.id.dialog_piliang_hint_one);
        // The login row appears only when App holds no token.
        if (TextUtils.isEmpty(app.getToken())) {
            batchConvertLogin.setVisibility(View.VISIBLE);
        }
        // Only the exact feature name "批量转换" shows the one-page button; any other name leaves it
        // as the layout sets it.
        if ("批量转换".equals(feature)) {
            batchConvertOne.setVisibility(View.VISIBLE);
        }
        // App.payStatus must be non-null here, since equals is called on it. "1" gives upgrade
        // wording and any other value gives open-membership wording.
        if (App.payStatus.equals("1")) {
            batchConvertText.setText(Html.fromHtml("年度及以上会员可使用"+feature + "<br />如需" + feature + "请升级会员"));
            batchConvertOk.setText("立即升级");
        } else {
            batchConvertText.setText(Html.fromHtml("年度及以上会员可使用"+feature +  "<br />如需" + feature + "请开通会员"));
            batchConvertOk.setText("立即开通");
        }
        batchConvertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchConvertDialog.dismiss();
            }
        });
        batchConvertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchConvertDialog.dismiss();
                Intent vip = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(vip);

            }
        });
        // okListener is called without a null check, so callers that can reach this button must
        // pass a listener.
        batchConvertOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the button label: a label that contains "登录" opens the
                // login dialog, and any other label runs okListener. Either way the dialog then
                // closes.
                if (batchConvertOne.getText().toString().contains("登录")) {
                    showLoginDialog();
                } else {
                    okListener.onClick(v);
                }
                batchConvertDialog.dismiss();
            }
        });
        batchConvertLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchConvertDialog.dismiss();
                showLoginDialog();
            }
        });
    }

    /*文件上传大小提示*/

    public void showFileSizeDialog(long fileSize) {
        // Reports a file that is too large. The message depends on how fileSize compares with the
        // plan quota in megabytes and with a fixed 100 MB limit.
        if (fileSizeDialog == null) {
            fileSizeDialog = (new AlertDialog.Builder(this)).create();
        }
        fileSizeDialog.show();
        fileSizeDialog.setCanceledOnTouchOutside(false);
        fileSizeDialog.setCancelable(false);
        Window window = fileSizeDialog.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView fileSizeOk = window.findViewById(R.id.dialog_size_hint_open);
        TextView fileSizeText = window.findViewById(R.id.dialog_size_hint_text);
        ImageView fileSizeCancel = window.findViewById(R.id.dialog_size_hint_cancel);
        // The quota check comes first. Example: with App.quota 50 the limit is 50 × 1024 × 1024 =
        // 52428800 bytes, so a 60 MB file gets the upgrade message.
        if (fileSize > App.quota * 1024 * 1024) {
            fileSizeText.setText(Html.fromHtml("您的文件大小已超过" + App.quota + "M<br />需要升级会员才能继续转换"));
        } else if (fileSize > 100 * 1024 * 1024) {
            fileSizeText.setText(Html.fromHtml("您的文件大小已超过100M<br />请选择其它文件"));
        }
        fileSizeOk.setText("立即升级");
        fileSizeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileSizeDialog.dismiss();
            }
        });
        fileSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileSizeDialog.dismiss();
                Intent vip = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(vip);
            }
        });
    }

    /**
     * Logs the VIP prompt through Analytics, tagged with the caller's string, before opening
     * OpenVipActivity.
     */
    public void openVipPage(String uioptions) {
        Analytics.getInstance().logVipHintToOpen(BaseActivity.this, uioptions);
        Intent vip = new Intent(BaseActivity.this, OpenVipActivity.class);
        startActivity(vip);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // peekDecorView returns null until the window's decor exists, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            // The token comes from getCurrentFocus(). When no view has focus that call returns
            // null, and the resulting exception is swallowed, so nothing happens.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }catch (Exception e){

            }
        }
    }

    /**
     * 转换成功
     */
    public void showConvertSuccessDialog(final String suffix, final String title, final Activity activity, final String imageUrl) {
        // Shown after a conversion finishes. activity is the screen to close, and suffix and title
        // describe the output that MainActivity is opened with.
        if (convertSuccessDialog == null) {
            convertSuccessDialog = (new AlertDialog.Builder(this)).create();
        }
        convertSuccessDialog.show();
        convertSuccessDialog.setCanceledOnTouchOutside(false);
        convertSuccessDialog.setCancelable(false);
        Window window = convertSuccessDialog.getWindow();
        window.setContentView(R.layout.dialog_zh_ok);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final TextView convertOk = window.findViewById(R.id.dialog_zh_ok_look);
        final TextView convertCancel = window.findViewById(R.id.dialog_zh_ok_zh);
        // "Convert again" opens MainActivity with isSign true and the title and type extras, and
        // then finishes the passed activity.
        convertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertSuccessDialog.dismiss();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("isSign", true);
                intent.putExtra("title", title);
                intent.putExtra("type", suffix);
                startActivity(intent);
                // activity may be a different screen from this one; it is finished here while this
                // dialog's owner is not.
                activity.finish();
            }
        });
        ImageView close = window.findViewById(R.id.dialog_zh_ok_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertSuccessDialog.dismiss();
                activity.finish();
            }
        });
        // The view button opens showBigImage on top and leaves this dialog open underneath, so
        // closing the preview returns here.
        convertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigImage(imageUrl);
            }
        });
    }

    /**
     * 显示登录框
     */
    public Disposable timer = null;
    /**
     * Seconds left on the SMS countdown. showLoginDialog and its tick callbacks share it with the
     * timer field above it, and only one countdown is tracked at a time.
     */
    public int count = 0;

    /**
     * Bottom sheet with two sign-in routes. Phone login sends an SMS code and calls loginByPhone.
     * WeChat login sends an auth request whose answer comes back as a WxAuthEvent. Both routes
     * require the agreement checkbox.
     */
    public void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = (new AlertDialog.Builder(this)).create();
        }
        // Outside taps close the sheet. The dismiss listener below stops any countdown, while
        // SmsCodeManager keeps the time left for the next opening.
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(true);
        Window window = loginDialog.getWindow();
        window.setContentView(R.layout.dialog_login);
        // Full-width sheet at the bottom of the screen, animated with dialogWindowAnim.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0.0f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ImageView loginExitButton = window.findViewById(R.id.dialog_login_exit);
        final TextView lgPhoneLoginButton = window.findViewById(R.id.dialog_login_phonelogin);
        final LinearLayout lgWeixinLoginButton = window.findViewById(R.id.dialog_login_weixinlogin);
        final EditText phoneLoginPhone = window.findViewById(R.id.dialog_login_phonelogin_phone);
        final LinearLayout phoneLoginCode = window.findViewById(R.id.dialog_login_phonelogin_code);
        final TextView phoneLoginOk = window.findViewById(R.id.dialog_login_phonelogin_ok);
        EditText phoneLoginCodeText = window.findViewById(R.id.dialog_login_phonelogin_code_text);
        final TextView phoneLoginGetCode = window.findViewById(R.id.dialog_login_phonelogin_getcode);
        TextView phoneLoginXieyi = window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        TextView titleText = window.findViewById(R.id.dialog_login_title_text);
        TextView phoneLoginZhengce = window.findViewById(R.id.dialog_login_phonelogin_zhengce);
        final CheckBox phoneLoginXieyiOk = window.findViewById(R.id.dialog_login_phonelogin_xieyi_ok);
        titleText.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");

        // 继续上次未结束的验证码倒计时
        count = SmsCodeManager.getInstance().getRemainingSeconds();
        // A nonzero count means a code was sent recently, so the label resumes from the stored
        // seconds. Example: 42 left shows "42秒后获取" and ticks down from there.
        if (count != 0) {
            phoneLoginGetCode.setText(count + "秒后获取");
            // Ticks once a second on the main thread. When count reaches 0 the label goes back to
            // "发送验证码", the idle text the get-code handler checks for, and the timer disposes
            // itself.
            timer = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(MainScheduler.mainThread())
                    .subscribe(new ResultConsumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            count--;
                            if (count > 0) {
                                phoneLoginGetCode.setText(count + "秒后获取");
                            } else {
                                phoneLoginGetCode.setText("发送验证码");
                                timer.dispose();
                            }
                        }
                    });
        }

        loginExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        // Switches the sheet to the phone form: the phone, code and confirm views appear and both
        // entry buttons are hidden.
        lgPhoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneLoginCode.setVisibility(View.VISIBLE);
                phoneLoginPhone.setVisibility(View.VISIBLE);
                phoneLoginOk.setVisibility(View.VISIBLE);
                lgPhoneLoginButton.setVisibility(View.GONE);
                lgWeixinLoginButton.setVisibility(View.GONE);
            }
        });
        phoneLoginXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userWeb = new Intent(BaseActivity.this, LookTextActivity.class);
                userWeb.putExtra("title", "用户协议");
                startActivity(userWeb);
            }
        });
        phoneLoginZhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent yszcWeb = new Intent(BaseActivity.this, LookTextActivity.class);
                yszcWeb.putExtra("title", "隐私政策");
                startActivity(yszcWeb);

            }
        });
        // WeChat sign-in proceeds only when the agreement is checked and the WeChat app is
        // installed; each failed check shows a toast and leaves the sheet open.
        lgWeixinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneLoginXieyiOk.isChecked()) {
                    if (!app.getWxApi().isWXAppInstalled()) {
                        ToastUtils.show("您还未安装微信客户端!");
                        return;
                    }
                    // The auth result is not handled here. It arrives later as a WxAuthEvent,
                    // which wxLogin turns into loginByWechat.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state string is sent with the request and comes back in the auth
                    // response.
                    req.state = "ufile_wx_login";
                    app.getWxApi().sendReq(req);
                    loginDialog.dismiss();
                } else {
                    ToastUtils.show("请先同意协议内容");
                }

            }
        });

        // Checks run in order: agreement, then the phone number format, then whether the label is
        // in its idle state. Taps during a countdown therefore do nothing.
        phoneLoginGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneLoginXieyiOk.isChecked()) {
                    ToastUtils.show("请先同意协议内容");
                    return;
                }
                // The pattern accepts exactly 11 digits starting with 1. "13800000000" passes;
                // "1380000000" (10 digits) and "23800000000" fail.
                if (TextUtils.isEmpty(phoneLoginPhone.getText().toString()) || !phoneLoginPhone.getText().toString().matches("^(1)\\d{10}$")) {
                    ToastUtils.show("请输入正确的手机号!");
                    return;
                }
                // The label doubles as the countdown state. Only the idle text "发送验证码" lets a new
                // code be requested.
                if (phoneLoginGetCode.getText().toString().equals("发送验证码")) {
                    phoneLoginCodeText.requestFocus();
                    invokeRegister(phoneLoginPhone.getText().toString());
                    // The countdown starts before the SMS request answers, so the button is locked
                    // for 60 seconds even if sending fails. After 60 ticks count reaches 0 and the
                    // label resets.
                    count = 60;
                    phoneLoginGetCode.setText(count + "秒后获取");
                    // SmsCodeManager records the start, so showLoginDialog can resume the
                    // remaining seconds if the sheet is closed and opened again.
                    SmsCodeManager.getInstance().startCountdown();
                    timer = Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(MainScheduler.mainThread())
                            .subscribe(new ResultConsumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    count--;
                                    if (count > 0) {
                                        phoneLoginGetCode.setText(count + "秒后获取");
                                    } else {
                                        phoneLoginGetCode.setText("发送验证码");
                                        timer.dispose();
                                    }
                                }
                            });
                }
            }
        });
        // Phone sign-in checks the agreement, the phone format and a non-empty code before it
        // shows the loading dialog. fetchUserInfo or a failure branch of loginByPhone dismisses
        // that dialog later.
        phoneLoginOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phoneLoginXieyiOk.isChecked()) {
                    ToastUtils.show("请先同意协议内容");
                    return;
                }
                if (TextUtils.isEmpty(phoneLoginPhone.getText().toString()) || !phoneLoginPhone.getText().toString().matches("^(1)\\d{10}$")) {
                    ToastUtils.show("请输入正确的手机号!");
                    return;
                }
                if (TextUtils.isEmpty(phoneLoginCodeText.getText().toString())) {
                    ToastUtils.show("请输入验证码!");
                    return;
                }
                showLoadingDialog();
                loginByPhone(phoneLoginPhone.getText().toString(),
                        phoneLoginCodeText.getText().toString());

            }
        });
        // Stops the countdown when the sheet closes, so no ticks update views after the sheet is
        // gone. onDestroy covers the case where the activity dies first.
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null && !timer.isDisposed()) {
                    timer.dispose();
                }
            }
        });

    }

    private void invokeRegister(final String phone) {
        // Requests an SMS code of type "register" on the IO scheduler and handles the answer on
        // the main thread. The server message is shown as a toast. Errors are turned into an empty
        // bean by socketFallback before they reach doOnNext.
        ApiClient.getApi()
                .sendSmsCode(phone, "register")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(BaseActivity::socketFallback)
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean requestBean) {
                        dismissLoadingDialog();
                        if (requestBean != null) {
                            ToastUtils.show(requestBean.getMsg());
                        } else {
                            ToastUtils.show("服务异常!");
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");

                    }
                })
                .subscribe();
    }

    /**
     * Error fallback for onErrorReturn: it returns a new empty BaseSocketBean so the stream
     * reaches doOnNext instead of failing.
     */
    public static BaseSocketBean socketFallback(Throwable err) {
        return new BaseSocketBean();
    }

    /**
     * Error fallback for fetchUserInfo. If the error's text contains "401", the bean gets code
     * 401, which fetchUserInfo treats as an expired login. Otherwise the bean keeps MyBean's
     * default code and falls to the message toast.
     */
    public static MyBean authErrorBean(Throwable err) {
        MyBean myBean = new MyBean();
        if (err.toString().contains("401")) {
            myBean.setCode(401);
        }
        return myBean;
    }

    /**
     * Loads the profile for token and copies it into static App fields. On success it closes the
     * login sheet and posts the login events. It is the final step after loginByPhone and
     * loginByWechat, and it dismisses the loading dialog they started.
     */
    public final void fetchUserInfo(String token) {
        ApiClient.getApi()
                .getUserInfo(token)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(BaseActivity::authErrorBean)
                .doOnNext(new ResultConsumer<MyBean>() {
                    @Override
                    public void accept(MyBean requestBean) {
                        dismissLoadingDialog();
                        if (requestBean != null) {
                            // Code 1 means success. Code 401, which authErrorBean can also set,
                            // clears the stored token. Any other code shows the server message.
                            if (requestBean.getCode() == 1) {
                                // These static fields are read by the dialogs above, for example
                                // payStatus in showBatchConvertDialog and productId and vipLevel
                                // in showVipUpgradeDialog.
                                App.payStatus = requestBean.getData().getIsvip();
                                App.vipStatus = requestBean.getData().getVip_type();
                                App.memberStatus = requestBean.getData().getVip_times();
                                App.expireStatus = requestBean.getData().getFree_times();
                                App.userName=requestBean.getData().getNickname();
                                App.userAvatar=requestBean.getData().getAvatar();
                                App.token=requestBean.getData().getMobile();
                                App.balance=requestBean.getData().getHave_singleday_package();

                                // Only the pay status goes to SharedPrefs; every other value here
                                // lives only in the App statics.
                                prefs.put("isVip",App.payStatus);
                                // Plan details are read only for paying users. Without a VIP
                                // object the plan name falls back to "按次购买".
                                if ("1".equals(App.payStatus)) {
                                    if (requestBean.getData().getVip()!=null) {
                                        App.productId = requestBean.getData().getVip().getName();
                                    }else {
                                        App.productId="按次购买";
                                    }
                                    if (requestBean.getData().getVip()!=null) {
                                        App.productId=requestBean.getData().getVip().getName();
                                    }
                                    // Each of these strings goes through Integer.parseInt, so the
                                    // server must send them as decimal integers. They are read
                                    // only when both the VIP object and its package_auth are
                                    // present.
                                    if(requestBean.getData().getVip()!=null&&requestBean.getData().getVip().getPackage_auth()!=null) {
                                        App.quota = Integer.parseInt(requestBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.vipLevel = Integer.parseInt(requestBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.haveWatermark = Integer.parseInt(requestBean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.shareCount = Integer.parseInt(requestBean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.downloadCount = Integer.parseInt(requestBean.getData().getVip().getPackage_auth().getBatch_process());
                                    }
                                    // Only vip_type "1" with a VIP object shows an expiry date.
                                    // Every other paying user sees the remaining-uses text built
                                    // from memberStatus.
                                    if(requestBean.getData().getVip()!=null&&"1".equals(App.vipStatus)){
                                        String expireTime=requestBean.getData().getVip().getExptime();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        // Exptime is in seconds and is multiplied by 1000 for
                                        // milliseconds. For example, 86400 becomes 86400000 ms,
                                        // formatted as yyyy-MM-dd and followed by "到期".
                                        String info = DateFormatUtils.millis2String(Long.valueOf(requestBean.getData().getVip().getExptime()) * 1000L, sdf)+"到期";
                                        App.userPhone=expireTime;
                                        App.notMemberText=info;
                                    }else {
                                        // HTML text for a paying user without a dated plan,
                                        // showing the remaining count in red. Example:
                                        // memberStatus "3" gives "剩余3次".
                                        String info="会员：<font color=\"#FB4F4B\">剩余"+App.memberStatus+"次</font>";
                                        App.notMemberText=info;
                                    }
                                }
                                // Closes the login sheet if it was built, which also stops its
                                // countdown through the dismiss listener.
                                if(loginDialog!=null) loginDialog.dismiss();
                                // All four events go to the default EventBus, so every registered
                                // screen can refresh after sign-in. PayEvent carries "login" and
                                // the plan name.
                                EventBus.getDefault().post(new LoginEvent());
                                EventBus.getDefault().post(new MainEvent());
                                EventBus.getDefault().post(new PayEvent("login", App.productId));
                                EventBus.getDefault().post(new ExitEvent("login"));
                                ToastUtils.show("登录成功!");

                            } else if (requestBean.getCode() == 401) {
                                // Clears the token in both App and SharedPrefs, so both treat the
                                // user as logged out.
                                app.setToken("");
                                prefs.put("token", "");
                                ToastUtils.show("请重新登录!");
                            } else {
                                ToastUtils.show(requestBean.getMsg());
                            }

                        } else {
                            ToastUtils.show("服务异常!");
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                    }
                })
                .subscribe();
    }

    /**
     * Signs in with phone and SMS code and sends the app package name as the user source. On
     * success it stores the token and user id, records first-login analytics, and then chains into
     * fetchUserInfo, which closes the loading dialog.
     */
    public final void loginByPhone(String phone, String code) {
        // AppUtils.getAppPackageName() gives the running app's package, sent as userSource.
        String userSource = AppUtils.getAppPackageName();
        ApiClient.getApi()
                .phoneLogin(phone, code, app.getUserIdOrDevice(), userSource)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(BaseActivity::phoneLoginFallback)
                .doOnNext(new ResultConsumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean requestBean) {
                        if (requestBean != null) {
                            // A code of 1 is not enough on its own: data and userInfo must also be
                            // present, or the login is reported as failed and the loading dialog
                            // closes.
                            if (requestBean.getCode() == 1) {
                                if (requestBean.getData() != null && requestBean.getData().getUserInfo() != null) {
                                    App.getInstance().setToken(requestBean.getData().getUserInfo().getToken());
                                    App.getInstance().setUserType(requestBean.getData().getUserInfo().getUser_id());
                                    prefs.put("token", requestBean.getData().getUserInfo().getToken());
                                    prefs.put("userid", requestBean.getData().getUserInfo().getUser_id());

                                    // The isLogin flag makes the "login_register" event fire only
                                    // on this install's first successful login.
                                    if (!prefs.getBoolean("isLogin", false)) {
                                        prefs.putBoolean("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    // When the user or device id from App contains either channel
                                    // marker, a "__register" event with the user id is also sent.
                                    if (app.getUserIdOrDevice().contains("头条") || app.getUserIdOrDevice().contains("百度信息流")) {
                                        Map<String, String> headLineMap = new HashMap<>();
                                        headLineMap.put("userid", requestBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", headLineMap);
                                    }
                                    // Device info is sent only while the flag is true, and the
                                    // flag is cleared afterwards so later logins skip it.
                                    if (prefs.getBoolean("isconvertsuccess", false)) {
                                        sendDeviceInfo();
                                        prefs.putBoolean("isconvertsuccess", false);
                                    }
                                    // The loading dialog stays open through this call;
                                    // fetchUserInfo dismisses it when the profile request answers.
                                    fetchUserInfo(requestBean.getData().getUserInfo().getToken());
                                } else {
                                    // Each failure branch closes the loading dialog itself,
                                    // because fetchUserInfo is not reached on these paths.
                                    dismissLoadingDialog();
                                    ToastUtils.show("登录异常!");
                                }
                            } else {
                                dismissLoadingDialog();
                                ToastUtils.show(requestBean.getMsg());
                            }
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.show("服务异常!");
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                    }
                })
                .subscribe();
    }

    /**
     * Error fallback for loginByPhone: an empty LoginBean, which the handler then treats by its
     * default code.
     */
    public static LoginBean phoneLoginFallback(Throwable err) {
        return new LoginBean();
    }

    /**
     * Error fallback for loginByWechat; it works the same way as phoneLoginFallback.
     */
    public static LoginBean wechatLoginFallback(Throwable err) {
        return new LoginBean();
    }

    /**
     * Error fallback for sendDeviceInfo, whose result is ignored either way.
     */
    public static BaseSocketBean syncFallback(Throwable err) {
        return new BaseSocketBean();
    }

    /**
     * Signs in with the WeChat value handed over by wxLogin, using login type "wechat". Success
     * handling matches loginByPhone step for step, including the isLogin flag, the channel event,
     * the one-time device upload and the chain into fetchUserInfo.
     */
    public final void loginByWechat(String code) {
        String title = getResources().getString(R.string.title_name);
        String userSource;
        // Under this app title the user source is sent empty. Under any other title it is sent as
        // AppUtils.getAppPackageName() returns it.
        if ("转转大师PDF转换器".equals(title)) {
            userSource = "";
        } else {
            userSource = AppUtils.getAppPackageName();
        }
        // The code argument is the open id from the WxAuthEvent, so the same open id is what
        // wxLogin uses to skip repeats.
        ApiClient.getApi()
                .wechatLogin(code, "wechat", app.getUserIdOrDevice(), userSource)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(BaseActivity::wechatLoginFallback)
                .doOnNext(new ResultConsumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean requestBean) {
                        if (requestBean != null) {
                            // Same outcomes as loginByPhone: success needs code 1 together with
                            // data and userInfo, and every other path closes the loading dialog
                            // with a toast.
                            if (requestBean.getCode() == 1) {
                                if (requestBean.getData() != null && requestBean.getData().getUserInfo() != null) {
                                    App.getInstance().setToken(requestBean.getData().getUserInfo().getToken());
                                    App.getInstance().setUserType(requestBean.getData().getUserInfo().getUser_id());
                                    prefs.put("token", requestBean.getData().getUserInfo().getToken());
                                    prefs.put("userid", requestBean.getData().getUserInfo().getUser_id());

                                    if (!prefs.getBoolean("isLogin", false)) {
                                        prefs.putBoolean("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    if (app.getUserIdOrDevice().contains("头条") || app.getUserIdOrDevice().contains("百度信息流")) {
                                        Map<String, String> headLineMap = new HashMap<>();
                                        headLineMap.put("userid", requestBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", headLineMap);
                                    }
                                    if (prefs.getBoolean("isconvertsuccess", false)) {
                                        sendDeviceInfo();
                                        prefs.putBoolean("isconvertsuccess", false);
                                    }
                                    fetchUserInfo(requestBean.getData().getUserInfo().getToken());
                                } else {
                                    dismissLoadingDialog();
                                    ToastUtils.show("登录异常!");
                                }
                            } else {
                                dismissLoadingDialog();
                                ToastUtils.show(requestBean.getMsg());
                            }

                        } else {
                            dismissLoadingDialog();
                            ToastUtils.show("服务异常!");
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                    }
                })
                .subscribe();
    }

    /**
     * Uploads device info with the token App holds at call time. Both the login flows call it
     * after storing the new token. Results and errors are ignored.
     */
    public final void sendDeviceInfo() {
        ApiClient.getApi()
                .uploadDeviceInfo(app.getToken())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(BaseActivity::syncFallback)
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean requestBean) {
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) {

                    }
                })
                .subscribe();
    }


    /**
     * Receives WeChat auth results on the main thread. An open id equal to the last one handled is
     * skipped, so a repeated event does not start a second login. App.openId must not be null,
     * since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WxAuthEvent wxAuthEvent) {
        if (!App.openId.equals(wxAuthEvent.getOpenId())) {
            App.openId = wxAuthEvent.getOpenId();
            showLoadingDialog();
            loginByWechat(wxAuthEvent.getOpenId());
        }

    }

    /**
     * Receives every BaseEvent on the main thread and does nothing with it here. It is public and
     * not final, so a subclass can override it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent baseEvent) {

    }
}
