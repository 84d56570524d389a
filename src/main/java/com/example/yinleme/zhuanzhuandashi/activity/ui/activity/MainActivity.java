/*
 * Runs the app's main screen. It shows three tab fragments (home, files, my), kept in a map under
 * keys 0 to 2 and switched by hiding and showing them in one container. At creation it restores
 * the token, loads the app config and the package price list, and loads user info when a token
 * exists; all of these write their results into static fields on App. Image tools follow one path:
 * checkStorageAndOpen, then requestPermission, then openGallery2 or openCamera2, then
 * dispatchPickResult, which opens an editor activity chosen by request code 188, 199 or 200. The
 * fields tag, currentTabTitle and type carry state across these callbacks. EventBus PaymentEvents
 * refresh the user after payment, toggle the unread dot, or clear the login and close the screen,
 * and a bottom dialog binds a phone number with an SMS code and a 60-second resend countdown.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSignActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.smtt.sdk.a;
import com.tencent.smtt.sdk.d;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityPresenter;
import unnamed.ApiClient;
import unnamed.CommonUtils;
import unnamed.DateFormatUtils;
import unnamed.DeviceFlags;
import unnamed.Disposable;
import unnamed.DrawableRes;
import unnamed.FileSizeUtil;
import unnamed.FileTypeHelper;
import unnamed.ImageEngines;
import unnamed.IoScheduler;
import unnamed.LogUtil;
import unnamed.MainScheduler;
import unnamed.Observable;
import unnamed.PayEvent;
import unnamed.PaymentEvent;
import unnamed.PermissionManager;
import unnamed.ResultConsumer;
import unnamed.ScreenUtil;
import unnamed.SmsCodeManager;
import unnamed.ToastUtils;

/**
 * Screen host that ties tab navigation, server-backed user and pricing state, image picking and
 * permission handling together; the generic presenter comes from createPresenter.
 */
public class MainActivity extends BaseActivity<ActivityPresenter> {

    public View statusHeightView;
    public View mainReadView;
    public RadioGroup mainRadioGroup;
    public RadioButton main_files, main_shouye;
    /**
     * Id of the bottom-bar button most recently chosen. It is set for whichever layout variant is
     * active, so it may hold an id with or without the trailing 1.
     */
    public int falseTag;
    /**
     * Index of the visible tab, matching the fragmentMap keys: 0 home, 1 files, 2 my. Callers set
     * it before calling setChecked so the change listener sees the tab as already shown.
     */
    public int tag = 0;
    /**
     * Raw map whose keys are autoboxed Integers 0 to 2. Lookups with the int tag box to the same
     * Integer keys that initFragment put in.
     */
    public HashMap fragmentMap;
    /**
     * A fresh Fragment that is never added, so hide(currentFragment) in the first showFragment
     * call gets a non-null argument.
     */
    public Fragment currentFragment = new Fragment();//当前fragment
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    public long lastTime = 0;
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (DeviceFlags.isAlternateLayout(this)) {
            mainRadioGroup = findViewById(R.id.main_radiogroup1);
            mainRadioGroup.setVisibility(View.VISIBLE);
            main_files = findViewById(R.id.main_files1);
            main_shouye = findViewById(R.id.main_shouye1);
            falseTag = R.id.main_shouye1;
        } else {
            mainRadioGroup = findViewById(R.id.main_radiogroup);
            mainRadioGroup.setVisibility(View.VISIBLE);
            main_files = findViewById(R.id.main_files);
            main_shouye = findViewById(R.id.main_shouye);
            falseTag = R.id.main_shouye;
        }

        statusHeightView = findViewById(R.id.layout_status_height);
        mainReadView = findViewById(R.id.main_read_view);
        ViewGroup.LayoutParams layoutParams = statusHeightView.getLayoutParams();
        // Sizes the spacer view to the status bar height so the content below begins under the
        // status bar.
        layoutParams.height = CommonUtils.getStatusBarHeightFrom(MainActivity.this);
        int screenWidth = ScreenUtil.getScreenWidth();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mainReadView.getLayoutParams();
        // Integer maths places the unread dot. For a 1080-pixel screen: 1080 / 3 * 2 = 720, minus
        // 1080 / 9 = 120, gives a left margin of 600 and a top margin of 5.
        layoutParams2.setMargins((screenWidth / 3) * 2 - screenWidth / 9, 5, 0, 0);
        // The map must exist before initFragment fills it and before the isFlies branch below
        // reads key 1.
        fragmentMap = new HashMap();
        // The files tab is hidden only when both channel flags hold. The same check runs again in
        // two listener cases so the tab stays hidden after tab changes.
        if (DeviceFlags.isFilesHiddenChannel() && DeviceFlags.isFilesHiddenEnabled()) {
            main_files.setVisibility(View.GONE);
        }

        initFragment();

        // Share launch: forwards the path and password from the starting intent to the preview web
        // activity, titled "预览". This screen is still set up underneath it.
        if (getIntent().getBooleanExtra("isFenXiang", false)) {
            Intent intent = new Intent(MainActivity.this, TbsWebviewActivity.class);
            intent.putExtra("path", getIntent().getStringExtra("path"));
            intent.putExtra("password", getIntent().getStringExtra("password"));
            intent.putExtra("title", "预览");
            startActivity(intent);
        }

        // Restores the unread dot across launches. Choosing the files tab clears the stored flag.
        if (prefs.getBoolean("isShowRead", false)) {
            mainReadView.setVisibility(View.VISIBLE);
        }

        // Each case switches fragments only when the target index differs from tag, so
        // re-selecting a tab, or calling setChecked after tag was already set, adds no extra
        // transaction.
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.main_files://文件
                        falseTag = R.id.main_files;
                        if (tag != 1) {
                            switchFragment(1);
                        }
                        // Opening the files tab counts as reading, so the dot is hidden and the
                        // persisted flag is cleared.
                        mainReadView.setVisibility(View.GONE);
                        prefs.putBoolean("isShowRead", false);
                        break;

                    case R.id.main_files1:
                        falseTag = R.id.main_files1;
                        if (tag != 1) {
                            switchFragment(1);
                        }
                        mainReadView.setVisibility(View.GONE);
                        prefs.putBoolean("isShowRead", false);
                        break;

                    // This case has no break, so control runs on into the main_my case. There
                    // falseTag becomes R.id.main_my, and switchFragment is skipped because tag is
                    // already 2.
                    case R.id.main_my1:
                        falseTag = R.id.main_my1;
                        if (tag != 2) {
                            switchFragment(2);
                        }
                        if (DeviceFlags.isFilesHiddenChannel() && DeviceFlags.isFilesHiddenEnabled()) {
                            main_files.setVisibility(View.GONE);
                        }
                    case R.id.main_my://我的
                        falseTag = R.id.main_my;
                        if (tag != 2) {
                            switchFragment(2);
                        }
                        break;

                    case R.id.main_shouye:
                        falseTag = R.id.main_shouye;
                        falseTag = R.id.main_shouye1;
                        if (tag != 0) {
                            switchFragment(0);
                        }
                        break;

                    // Alternate-layout home button. After switching, it re-applies the channel
                    // rule that hides the files tab.
                    case R.id.main_shouye1:
                        falseTag = R.id.main_shouye1;
                        if (tag != 0) {
                            switchFragment(0);
                        }
                        if (DeviceFlags.isFilesHiddenChannel() && DeviceFlags.isFilesHiddenEnabled()) {
                            main_files.setVisibility(View.GONE);
                        }
                        break;
                    default:
                }
            }
        });

        // Puts the saved token into app before any request, because fetchUserInfo2 and
        // loadPackageList both read app.getToken().
        if (!TextUtils.isEmpty(prefs.getString("token"))) {
            app.setToken(prefs.getString("token"));
        }
        loadAppConfig();
        loadPackageList();
        if (!TextUtils.isEmpty(app.getToken())) {
            // The argument "1" marks the startup call. Only with "1" does fetchUserInfo2 show the
            // bind-phone dialog or clear the token on a 401.
            fetchUserInfo2("1");
        }
        // Opens the files tab directly. tag is set to 1 before setChecked, so the listener's tag
        // != 1 check prevents a second switch.
        if (getIntent().getBooleanExtra("isFlies", false)) {
            tag = 1;
            showFragment((Fragment) fragmentMap.get(1));
            main_files.setChecked(true);
        }

        // Records an analytics event for each creation of this screen.
        MobclickAgent.onEvent(MainActivity.this, "main_page");
    }

    /**
     * Only the passed intent is read. getIntent() still returns the intent that created the
     * activity, because setIntent is not called.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isFlies", false)) {
            if (DeviceFlags.isAlternateLayout(this)) {
                falseTag = R.id.main_files1;
            } else {
                falseTag = R.id.main_files;
            }
            // The opposite of onCreate: when the files tab is asked for explicitly, it is made
            // visible even on channels that hide it.
            if (DeviceFlags.isFilesHiddenEnabled() && DeviceFlags.isFilesHiddenChannel()) {
                main_files.setVisibility(View.VISIBLE);
            }
            // tag is set before setChecked for the same reason as in onCreate, so the listener
            // does not switch a second time.
            tag = 1;
            showFragment((Fragment) fragmentMap.get(1));
            main_files.setChecked(true);
            mainReadView.setVisibility(View.GONE);
            prefs.putBoolean("isShowRead", false);
        } else if (intent.getBooleanExtra("isSign", false)) {
            // Signing request: opens the gallery with the given title straight away, without going
            // through requestPermission.
            openGallery2(intent.getStringExtra("title"));
        }
    }

    /**
     * Builds all three fragments once. Only the one for the current tag is added now; the others
     * are added on their first showFragment call.
     */
    public final void initFragment() {
        fragmentMap.put(0, new HomePageFragment());
        fragmentMap.put(1, new FilesFragment());
        fragmentMap.put(2, new MyFragment());
        showFragment((Fragment) fragmentMap.get(tag));
    }

    /**
     * Fragments are hidden rather than removed or replaced, so each keeps its view and state
     * between tab switches.
     */
    public final void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // A fragment not yet added is added and shown in the same transaction that hides the
            // current one. commitAllowingStateLoss lets the switch run even after the instance
            // state is saved, at the cost that the change may not be restored.
            transaction.hide(currentFragment).add(R.id.fragment_content, fragment).commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Updated at once even though the commit runs asynchronously, so a quick second switch
        // hides the right fragment.
        currentFragment = fragment;
    }

    /**
     * Two presses within 2000 ms exit. A press at 10000 shows the toast and sets lastTime to
     * 10000; a press at 11500 is 1500 ms later and finishes; a press at 12500 instead would be
     * 2500 ms later and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastTime) >= 2000) {
            ToastUtils.show("再按一次退出软件!");
            lastTime = nowTime;
        } else {
            finish();
        }
    }

    /**
     * The parameter hides the field. The field is written only after the fragment is shown, so
     * showFragment still sees the old index while it runs.
     */
    public final void switchFragment(int tag) {
        showFragment((Fragment) fragmentMap.get(tag));
        this.tag = tag;
    }

    /**
     * Picks the request code from the title: 188 for format conversion or compression, 200 for
     * watermarking, otherwise 199. The photo comes back through onActivityResult, which passes it
     * to dispatchPickResult with that code.
     */
    public void openCamera2(String title) {
        currentTabTitle = title;
        int type = 199;
        if ("图片格式转换".equals(title) || "图片压缩".equals(title)) {
            type = 188;
        } else if ("图片加水印".equals(title)) {
            type = 200;
        }
        PictureSelector.create(MainActivity.this)
                .openCamera(SelectMimeType.ofImage())
                .forResultActivity(type);
    }

    /**
     * The 1-second ticker behind the SMS resend countdown. It is disposed before a new one starts
     * and in onDestroy.
     */
    public Disposable countDownDisposable;

    /**
     * Handles PaymentEvents on the main thread. "updata" follows a payment, "read" and "unread"
     * toggle the dot, and "chehui" logs the user out and finishes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(final PaymentEvent about) {
        if ("updata".equals(about.getType())) {
            // Refreshes the user one second after the payment event using "2", so this refresh
            // neither shows the bind dialog nor clears the token on a 401.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo2("2");
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> arg = new HashMap<>();
                    arg.put("paytype", about.getPayType());
                    arg.put("money", about.getMoney());
                    // Builds a composite label from user name, pay type, money and the current
                    // milliseconds. For example, name abc, type wx and money 30 give "abc_wx_30_"
                    // followed by the time.
                    arg.put("infor", App.userName + "_" + about.getPayType() + "_" + about.getMoney() + "_" + System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this, "pay_vip", arg);
                }
            }, 500);
            // An extra payment analytics event goes only to users whose id-or-device string
            // contains one of two channel labels. orderid is the local time in milliseconds, not a
            // server order number.
            if (app.getUserIdOrDevice().contains("头条") || app.getUserIdOrDevice().contains("百度信息流")) {
                Map<String, String> value = new HashMap<String, String>();
                value.put("userid", app.getUserType());
                value.put("orderid", System.currentTimeMillis() + "");
                value.put("item", about.getItem());
                value.put("amount", about.getMoney());
                MobclickAgent.onEvent(MainActivity.this, "__finish_payment", value);
            }

            // App.token holds the bound mobile number (fetchUserInfo2 and requestBindPhone fill
            // it), so an empty value means no phone is bound. The check runs when the event
            // arrives, before the delayed refresh at 1000 ms.
            if (TextUtils.isEmpty(App.token) && App.debugMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBindPhoneDialog();
                    }
                }, 400);
            }

        } else if ("read".equals(about.getType())) {
            mainReadView.setVisibility(View.VISIBLE);
        } else if ("unread".equals(about.getType())) {
            mainReadView.setVisibility(View.GONE);
        } else if ("chehui".equals(about.getType())) {
            // Logout: clears the token in memory and in prefs, resets every cached user, VIP and
            // quota field to its signed-out default (for example quota 100, everything else 0 or
            // empty), then closes this screen.
            app.setToken("");
            app.setUserType("0");
            prefs.putString("token", "");
            prefs.putString("userid", "");
            prefs.putString("isVip", "");
            prefs.putBoolean("isXieYi", false);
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
            App.haveWatermark = 0;
            App.shareCount = 0;
            App.downloadCount = 0;
            finish();
        }
    }

    // 拉取个人信息
    private void fetchUserInfo2(String i) {
        // onErrorReturn comes before doOnNext, so a failed request reaches doOnNext as the bean
        // that errorToMyBean builds. doOnError then sees only exceptions thrown inside doOnNext,
        // such as a failed parseInt. The argument i is "1" at startup and "2" after payment.
        ApiClient.getApi().getUserInfo(app.getToken())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(MainActivity::errorToMyBean)
                .doOnNext(new ResultConsumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) {
                        // Dismissed for every outcome, because this chain may run while a loading
                        // dialog shown elsewhere is open.
                        dismissLoadingDialog();
                        if (myBean != null) {
                            LogUtil.log("getInFor==" + myBean.getCode() + "/" + myBean.getMsg());
                            // Code 1 copies the server user into App statics. Note that App.token
                            // receives the mobile number, not a session token.
                            if (myBean.getCode() == 1) {
                                App.payStatus = myBean.getData().getIsvip();
                                App.vipStatus = myBean.getData().getVip_type();
                                App.memberStatus = myBean.getData().getVip_times();
                                App.expireStatus = myBean.getData().getFree_times();
                                App.getInstance().setUserType(myBean.getData().getUser_id());
                                App.userName = myBean.getData().getNickname();
                                App.userAvatar = myBean.getData().getAvatar();
                                App.token = myBean.getData().getMobile();
                                App.balance = myBean.getData().getHave_singleday_package();

                                // Persists the member flag so it survives restarts.
                                prefs.putString("isVip", App.payStatus);

                                // For members, productId takes the VIP package name, or "按次购买"
                                // when there is no VIP object.
                                if ("1".equals(App.payStatus)) {//会员
                                    if (myBean.getData().getVip() != null) {
                                        App.productId = myBean.getData().getVip().getName();
                                    }
                                    if (myBean.getData().getVip() != null) {
                                        App.productId = myBean.getData().getVip().getName();
                                    } else {
                                        App.productId = "按次购买";
                                    }
                                    // The package_auth values arrive as strings. A non-numeric
                                    // value makes parseInt throw, which ends this handler early
                                    // and lands in doOnError.
                                    if (myBean.getData().getVip() != null && myBean.getData().getVip().getPackage_auth() != null) {
                                        App.quota = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.vipLevel = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.haveWatermark = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.shareCount = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.downloadCount = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getBatch_process());
                                    }

                                    // For vip_type "1", exptime is in seconds and is multiplied by
                                    // 1000 to get milliseconds; for example 86400 becomes
                                    // 86400000. The formatted yyyy-MM-dd date plus "到期" becomes
                                    // the status text, and the raw seconds string is kept in
                                    // App.userPhone.
                                    if (myBean.getData().getVip() != null && "1".equals(App.vipStatus)) {
                                        String time = myBean.getData().getVip().getExptime();
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String dateToString = DateFormatUtils.millis2String(Long.valueOf(time) * 1000, simpleDateFormat);
                                        String text = dateToString + "到期";
                                        App.userPhone = time;
                                        App.notMemberText = text;

                                        // Members on package id "13" with no bound mobile get the
                                        // bind-phone dialog, but only on the startup call.
                                        if ("13".equals(myBean.getData().getVip().getPackage_id())) {
                                            if (TextUtils.isEmpty(App.token)) {
                                                if ("1".equals(i)) {
                                                    showBindPhoneDialog();
                                                }
                                            }
                                        }
                                    } else {
                                        // Other members see their remaining uses in red markup;
                                        // memberStatus "5" gives "剩余5次" inside the font tag.
                                        String redText = "会员：<font color=\"#FB4F4B\">剩余" + App.memberStatus + "次</font>";
                                        App.notMemberText = redText;
                                    }
                                }

                                // Posted for every code-1 response, member or not, so listening
                                // screens refresh with the current productId.
                                EventBus.getDefault().post(new PayEvent("updata", App.productId));
                            } else if (myBean.getCode() == 401) {
                                if ("1".equals(i)) {
                                    app.setToken("");
                                    prefs.putString("token", "");
                                }
                            }
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                    }
                })
                .subscribe();
    }

    /**
     * Turns a request failure into a MyBean for fetchUserInfo2. The code is set to 401 when the
     * exception's text contains "401" anywhere; otherwise it stays at MyBean's default.
     */
    public static MyBean errorToMyBean(Throwable e) {
        MyBean o = new MyBean();
        if (e.toString().contains("401")) {
            o.setCode(401);
        }
        return o;
    }

    /**
     * Stands in for a failed SMS request so the chain in sendBindSms still emits a bean.
     */
    public static BaseSocketBean errorToSocketBean(Throwable e) {
        return new BaseSocketBean();
    }

    /**
     * Fallback for loadPackageList. There it sits after doOnNext, so this empty bean is never
     * parsed.
     */
    public static PackageListBean errorToPackageList(Throwable e) {
        return new PackageListBean();
    }

    /**
     * Title of the tool the user chose. It is saved before permission prompts so the permission
     * and activity-result callbacks can resume with it, and it is passed to ImageToPdfActivity.
     */
    public String currentTabTitle = "";

    /**
     * Maps the title to a request code and a selection limit: 9 images by default and 50 for
     * "图片压缩". For example, "图片压缩" gives code 188 and up to 50 images, while "JPG转PNG" gives code
     * 199 but still enters the multi-select block.
     */
    public void openGallery2(String title) {
        currentTabTitle = title;
        int maxNum = 9;
        int type = 199;
        if ("图片格式转换".equals(title) || "图片压缩".equals(title)) {
            type = 188;
            if ("图片压缩".equals(title)) {
                maxNum = 50;
            }
        } else if ("图片加水印".equals(title)) {
            type = 200;
        }
        final int requestType = type;
        if ("图片格式转换".equals(title) || "JPG转PNG".equals(title) || "图片压缩".equals(title)) {
            // For the three batch-capable titles, members whose downloadCount (filled from the
            // package's batch_process value) is 0 pick a single image. Non-members and other
            // members pick up to maxNum in a 3-column grid.
            if ("1".equals(App.payStatus) && App.downloadCount == 0) {
                PictureSelector.create(MainActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .isDisplayCamera(true)
                        .isPreviewImage(false)
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setImageEngine(ImageEngines.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                // The picker calls back directly, so results reach
                                // dispatchPickResult without onActivityResult. Cancelling does
                                // nothing.
                                dispatchPickResult(requestType, result);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                PictureSelector.create(MainActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .isDisplayCamera(true)
                        .isPreviewImage(false)
                        .setImageSpanCount(3)
                        .setMaxSelectNum(maxNum)
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .setImageEngine(ImageEngines.getInstance())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                dispatchPickResult(requestType, result);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        } else {// 单选照片
            PictureSelector.create(MainActivity.this)
                    .openGallery(SelectMimeType.ofImage())
                    .isDisplayCamera(true)
                    .isPreviewImage(false)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setImageEngine(ImageEngines.getInstance())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            dispatchPickResult(requestType, result);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Expects a non-empty result, because every branch reads element 0. Only that first file's
     * extension is checked, even for multi-select. Unknown codes do nothing.
     */
    public final void dispatchPickResult(int type, ArrayList<LocalMedia> result) {
        if (type == 188) {
            // Compares the extension from getFileExtension with the upper-cased excluded type by
            // substring.
            if (CommonUtils.getFileExtension(result.get(0).getRealPath()).contains(FileTypeHelper.excludedType.toUpperCase())) {
                ToastUtils.show("该图片格式不支持此功能，请选择其他图片");
            } else {
                List<FileInForBean> fileInForBeans = new ArrayList<>();
                // One FileInForBean per picked file (path, name, size text, last-modified time) is
                // serialized with Gson as a JSON list for ImageToPdfActivity.
                for (int i = 0; i < result.size(); i++) {
                    String filePath = result.get(i).getRealPath();
                    File file = new File(filePath);
                    FileInForBean bean = new FileInForBean();
                    bean.setPath(filePath);
                    bean.setName(file.getName());
                    bean.setSize(FileSizeUtil.getFileSize(file.getAbsolutePath()));
                    bean.setTime(file.lastModified());
                    fileInForBeans.add(bean);
                }
                Intent i2 = new Intent(MainActivity.this, ImageToPdfActivity.class);
                i2.putExtra("data", new Gson().toJson(fileInForBeans));
                i2.putExtra("title", currentTabTitle);
                startActivity(i2);
            }
        } else if (type == 199) {
            // Rejects TIF, HEIC and ICO by substring on the upper-cased extension, so "tiff" also
            // matches "TIF". Unlike the 188 branch, it sends a single bean as a JSON object with
            // fixed title and type extras.
            if (CommonUtils.getFileExtension(result.get(0).getRealPath())
                    .toUpperCase().contains("tif".toUpperCase()) ||
                    CommonUtils.getFileExtension(result.get(0).getRealPath())
                            .toUpperCase().contains("heic".toUpperCase()) ||
                    CommonUtils.getFileExtension(result.get(0).getRealPath())
                            .toUpperCase().contains("ico".toUpperCase())) {
                ToastUtils.show("该图片格式不支持此功能，请选择其他图片");
                return;
            } else {
                String filePath = result.get(0).getRealPath();
                File file = new File(filePath);
                FileInForBean bean = new FileInForBean();
                bean.setPath(filePath);
                bean.setName(file.getName());
                bean.setSize(FileSizeUtil.getFileSize(file.getAbsolutePath()));
                bean.setTime(file.lastModified());
                Intent i = new Intent(MainActivity.this, PdfCompressActivity.class);
                i.putExtra("data", new Gson().toJson(bean));
                i.putExtra("password", "");
                i.putExtra("title", "图片压缩");
                i.putExtra("type", "imagecompress");
                startActivity(i);
            }
        } else if (type == 200) {
            // Watermarking rejects only TIF-family extensions and sends one JSON bean with the
            // imagesign type.
            if (CommonUtils.getFileExtension(result.get(0).getRealPath())
                    .toUpperCase().contains("tif".toUpperCase())) {
                ToastUtils.show("该图片格式不支持此功能，请选择其他图片");
            } else {
                String filePath = result.get(0).getRealPath();
                File file = new File(filePath);
                FileInForBean bean = new FileInForBean();
                bean.setPath(filePath);
                bean.setName(file.getName());
                bean.setSize(FileSizeUtil.getFileSize(file.getAbsolutePath()));
                bean.setTime(file.lastModified());
                Intent i = new Intent(MainActivity.this, ImageSignActivity.class);
                i.putExtra("data", new Gson().toJson(bean));
                i.putExtra("password", "");
                i.putExtra("title", "图片加水印");
                i.putExtra("type", "imagesign");
                startActivity(i);
            }
        }
    }

    /**
     * Seconds left before another code can be requested. It is set to 60 on send and counted down
     * by the ticker.
     */
    public int isCountDown = 0;

    /**
     * Created once and reused. sendBindSms and requestBindPhone dismiss it, so those callbacks
     * need it to exist.
     */
    public AlertDialog bindPhoneDialog;

    //绑定手机号弹出层
    public void showBindPhoneDialog() {
        // show() runs first so the window exists; setContentView afterwards replaces the default
        // AlertDialog content with the bind layout. Each call re-applies the layout and
        // re-attaches the listeners.
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        bindPhoneDialog.show();
        // Neither touches outside nor Back close it; only the dismiss calls in the SMS and bind
        // callbacks do.
        bindPhoneDialog.setCanceledOnTouchOutside(false);
        bindPhoneDialog.setCancelable(false);
        Window window = bindPhoneDialog.getWindow();
        window.setContentView(R.layout.dialog_bind_phone);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 is MATCH_PARENT, which with the zero padding makes the sheet span the full width at
        // the bottom.
        layoutParams.width = -1;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these two flags lets the dialog's EditTexts take focus and open the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText phone = window.findViewById(R.id.dialog_bind_phone_phone);
        final EditText code = window.findViewById(R.id.dialog_bind_phone_code);
        final TextView getCode = window.findViewById(R.id.dialog_bind_phone_getcode);
        final TextView ok = window.findViewById(R.id.dialog_bind_phone_ok);
        final TextView uid = window.findViewById(R.id.dialog_bind_phone_uid);
        uid.setText("USERID:" + app.getUserType());


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts exactly 11 digits starting with 1; for example "10000000000" passes,
                // while a 10-digit number or one starting with 2 fails. The loading dialog shown
                // here is dismissed in requestBindPhone's callbacks.
                if (!TextUtils.isEmpty(phone.getText().toString()) && phone.getText().toString().matches("^(1)\\d{10}$")) {//判断手机号码
                    if (TextUtils.isEmpty(code.getText().toString())) {
                        ToastUtils.show("请输入验证码!");
                    } else {
                        showLoadingDialog();
                        requestBindPhone(phone.getText().toString(), code.getText().toString());
                    }
                } else {
                    ToastUtils.show("请输入正确的手机号!");
                }
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phone.getText().toString()) && phone.getText().toString().matches("^(1)\\d{10}$")) {//判断手机号码
                    // The label doubles as the countdown state: taps while it shows a countdown do
                    // nothing.
                    if (getCode.getText().toString().equals("发送验证码")) {
                        sendBindSms(phone.getText().toString());
                        // The countdown starts at 60 and each tick subtracts one. After the first
                        // second the label reads 59, and on the 60th tick the count reaches 0, so
                        // the label resets and the ticker is disposed.
                        isCountDown = 60;
                        getCode.setText("60秒后获取");
                        SmsCodeManager.getInstance().startCountdown();
                        if (countDownDisposable != null) {
                            // Disposes any earlier ticker so two tickers never decrement the
                            // shared counter.
                            countDownDisposable.dispose();
                        }
                        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                                .observeOn(MainScheduler.mainThread())
                                .subscribe(new ResultConsumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        isCountDown--;
                                        if (isCountDown > 0) {
                                            getCode.setText(isCountDown + "秒后获取");
                                        } else {
                                            getCode.setText("发送验证码");
                                            // Disposes through the field, which at this point
                                            // refers to this ticker because any newer one would
                                            // have disposed it first.
                                            countDownDisposable.dispose();
                                        }
                                    }
                                });
                    }
                } else {
                    ToastUtils.show("请输入正确的手机号!");
                }
            }
        });
    }

    /**
     * Reused bottom dialog that explains why all-files access is needed.
     */
    public AlertDialog dialog2;

    public void showPermissionDialog2() {
        if (dialog2 == null) {
            dialog2 = new AlertDialog.Builder(MainActivity.this).create();
        }
        // Same window setup as the bind dialog, but it can be cancelled with Back; tapping outside
        // does not close it.
        dialog2.show();
        dialog2.setCanceledOnTouchOutside(false);
        Window window = dialog2.getWindow();
        window.setContentView(R.layout.dialog_permissoon);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView ok = window.findViewById(R.id.dialog_permissoon_ok);
        TextView cancel = window.findViewById(R.id.dialog_permissoon_cancel);
        ImageView image = window.findViewById(R.id.dialog_permissoon_image);
        TextView title = window.findViewById(R.id.dialog_permissoon_title);
        TextView content = window.findViewById(R.id.dialog_permissoon_content);
        image.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, DrawableRes.permissionImage));
        title.setText(getString(R.string.title_name));
        // The message text inserts the app name from the title_name string resource.
        content.setText("为了快速查看和保存文档、照片，请允许" + getString(R.string.title_name) + "访问设备上的文件。");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On Android 11 and later, if all-files access is still missing, opens this
                    // package's settings page with request code 30003, which onActivityResult
                    // checks on return. A failure to start that page is only logged, and the
                    // dialog is dismissed either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {//判断是否允许存储管理权限
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse(
                                    String.format("package:%s", getPackageName())));
                            startActivityForResult(intent, 30003); //申请全部文件读写请求码
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log("requestPermission Exception: " + e.getMessage());
                }
                dialog2.dismiss();
            }
        });
    }

    // 获取App配置
    public final void loadAppConfig() {
        // doOnError comes before onErrorReturn, so each failure schedules a new loadAppConfig
        // after 10 seconds and is then replaced by an empty bean that never reaches doOnNext.
        // Retries continue while requests keep failing, and null config entries leave the current
        // App values unchanged.
        ApiClient.getApi().getConfig("app")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new ResultConsumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean mybean) {
                        if (mybean != null) {
                            if (mybean.getCode() == 1 && mybean.getData() != null) {
                                if (mybean.getData().getUpload_limit_vip() != null) {
                                    App.quota = mybean.getData().getUpload_limit_vip().getValue();
                                }
                                // With fixed limits, both exchange counts are 0, or 500 each on
                                // the boost channel when it is enabled. Otherwise they come from
                                // the server's guest and free exchange limits.
                                if (DeviceFlags.useFixedLimits()) {
                                    App.pageIndex = 0;
                                    App.startCount = 0;
                                    if (DeviceFlags.isLimitBoostChannel() && DeviceFlags.isLimitBoostEnabled()) {
                                        App.pageIndex = 500;
                                        App.startCount = 500;
                                    }
                                } else {
                                    if (mybean.getData().getFree_exchange_limit_guest() != null) {
                                        App.pageIndex = mybean.getData().getFree_exchange_limit_guest().getValue();
                                    }

                                    if (mybean.getData().getFree_exchange_limit() != null) {
                                        App.startCount = mybean.getData().getFree_exchange_limit().getValue();
                                    }
                                }
                                // Upload limits follow the same rule: 100 each when fixed,
                                // otherwise the server values.
                                if (DeviceFlags.useFixedLimits()) {
                                    App.uploadLimitGuest = 100;
                                    App.uploadLimitFree = 100;
                                } else {
                                    if (mybean.getData().getUpload_limit_guest() != null) {
                                        App.uploadLimitGuest = mybean.getData().getUpload_limit_guest().getValue();
                                    }
                                    if (mybean.getData().getUpload_limit_free() != null) {
                                        App.uploadLimitFree = mybean.getData().getUpload_limit_free().getValue();
                                    }
                                }

                                // pageSize comes from the server whenever present, whatever the
                                // fixed-limit setting.
                                if (mybean.getData().getOther_free_page() != null) {
                                    App.pageSize = mybean.getData().getOther_free_page().getValue();
                                }

                            }
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAppConfig();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(MainActivity::errorToConfigBean)
                .subscribe();
    }

    /**
     * Empty fallback bean that keeps the config chain from failing after its retry is scheduled.
     */
    public static ConfigBean errorToConfigBean(Throwable e) {
        return new ConfigBean();
    }

    // 检查存储与相机权限，已授权则打开相册
    public void requestPermission(String title) {
        // On Android 13 and later the checks use READ_MEDIA_IMAGES and CAMERA, with request code
        // 60003. Earlier versions use READ_EXTERNAL_STORAGE and CAMERA, with code 10024. When both
        // are granted, the gallery opens at once; otherwise the missing group is requested and
        // onRequestPermissionsResult resumes with currentTabTitle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                openGallery2(title);
            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.requestPermissions(MainActivity.this, cameraPermissions, 60003);
            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.requestPermissions(MainActivity.this, cameraMediaPermissions, 60003);
            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.requestPermissions(MainActivity.this, mediaPermissions, 60003);
            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.requestPermissions(MainActivity.this, cameraPermissions, 60003);
            } else {
                showPermissionDialog();
            }
        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openGallery2(title);
        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            CommonUtils.requestPermissions(MainActivity.this, cameraPermissions, 10024);
        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Below Android 13, missing storage access always requests the combined
            // camera-and-storage set, whether or not the camera is already granted.
            CommonUtils.requestPermissions(MainActivity.this, cameraStoragePermissions, 10024);
        } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            CommonUtils.requestPermissions(MainActivity.this, cameraStoragePermissions, 10024);
        } else {
            showPermissionDialog();
        }
    }

    // 安卓11及以上先确认全部文件访问权限
    public void checkStorageAndOpen(String title) {
        // Saves the title and sets type to 1 so the permission callbacks resume in the gallery. On
        // Android 11 and later, all-files access must be granted before the normal permission
        // check; otherwise the explanation dialog opens settings, and the return through code
        // 30003 continues the flow.
        currentTabTitle = title;
        type = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                requestPermission(title);
            } else {
                showPermissionDialog2();
            }
        } else {
            requestPermission(title);
        }
    }

    // 发送绑定验证码
    public final void sendBindSms(String phone) {
        // Asks the server to send a "bind" SMS code. Failures become an empty bean whose message
        // is shown as a toast; a null bean or an exception inside the handler shows a service
        // error and closes the bind dialog.
        ApiClient.getApi().sendSmsCode(phone, "bind")
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(MainActivity::errorToSocketBean)
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean mybean) {
                        if (mybean != null) {
                            ToastUtils.show(mybean.getMsg());
                        } else {
                            ToastUtils.show("服务异常!");
                            bindPhoneDialog.dismiss();
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show("服务异常!");
                        bindPhoneDialog.dismiss();
                    }
                })
                .subscribe();
    }

    public final void loadPackageList() {
        // Request parameters are the token, the user-or-device id and this app's package name.
        // Failures retry every 10 seconds through doOnError, as in loadAppConfig.
        ApiClient.getApi().getPackageList(app.getToken(), app.getUserIdOrDevice(), CommonUtils.getOwnPackageName())
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .doOnNext(new ResultConsumer<PackageListBean>() {
                    @Override
                    public void accept(PackageListBean mybean) {
                        if (mybean != null) {
                            if (mybean.getCode() == 1 && mybean.getData() != null
                                    && mybean.getData().size() > 0) {
                                List<PackageListBean.Data> d = mybean.getData();
                                // Position decides the target fields: entry 0 fills the monthPrice
                                // and three-year fields, entry 1 the old-price and one-year
                                // fields, and entries from index 2 on the week fields, so with
                                // more than three entries the last one wins.
                                for (int i = 0; i < d.size(); i++) {
                                    if (i == 0) {
                                        App.monthPrice = d.get(i).getMoney();
                                        // A file_limit_num of "0" means unlimited; for example
                                        // "20" becomes "20份/日".
                                        if ("0".equals(d.get(i).getFile_limit_num())) {
                                            App.threeYearDailyQuota = "无限制";
                                        } else {
                                            App.threeYearDailyQuota = d.get(i).getFile_limit_num() + "份/日";
                                        }
                                        App.threeYearDuration = d.get(i).getExptime_text();
                                        App.threeYearLimit = d.get(i).getFile_maxsize();
                                        App.superMemberName = d.get(i).getName();
                                    } else if (i == 1) {
                                        App.monthPriceOld = d.get(i).getMoney();
                                        if ("0".equals(d.get(i).getFile_limit_num())) {
                                            App.oneYearDailyQuota = "无限制";
                                        } else {
                                            App.oneYearDailyQuota = d.get(i).getFile_limit_num() + "份/日";
                                        }
                                        App.oneYearLimit = d.get(i).getFile_maxsize();
                                        App.oneYearDuration = d.get(i).getExptime_text();
                                        App.yearMemberLabel = d.get(i).getName();
                                        // quotaLimit is parsed from the second package's max-size
                                        // string.
                                        App.quotaLimit = Integer.valueOf(d.get(i).getFile_maxsize());
                                    } else {
                                        App.weekPrice = d.get(i).getMoney();
                                        if ("0".equals(d.get(i).getFile_limit_num())) {
                                            App.weekDailyQuota = "无限制";
                                        } else {
                                            App.weekDailyQuota = d.get(i).getFile_limit_num() + "份/日";
                                        }
                                        App.weekLimit = d.get(i).getFile_maxsize();
                                        App.weekDuration = d.get(i).getExptime_text();
                                        App.weekMemberLabel = d.get(i).getName();
                                    }
                                }
                                // Max and min are taken over the three stored prices as floats and
                                // turned back into text. For prices 30, 98 and 15 this gives
                                // "98.0" and "15.0".
                                String maxPrice = String.valueOf(
                                        Math.max(Math.max(Float.valueOf(App.monthPrice), Float.valueOf(App.monthPriceOld)), Float.valueOf(App.weekPrice)));
                                String minPrice = String.valueOf(
                                        Math.min(Math.min(Float.valueOf(App.monthPrice), Float.valueOf(App.monthPriceOld)), Float.valueOf(App.weekPrice)));
                                for (int i = 0; i < d.size(); i++) {
                                    // Matches by substring, so price "98" matches "98.0". If
                                    // several entries match, later ones overwrite earlier ones.
                                    if (maxPrice.contains(d.get(i).getMoney())) {//价格最高的套餐
                                        App.yearMemberName = d.get(i).getName();
                                        App.monthDailyQuota = d.get(i).getFile_maxsize();
                                    }
                                    if (minPrice.contains(d.get(i).getMoney())) {//价格最低的套餐
                                        App.monthLimit = d.get(i).getMoney();
                                        App.monthMemberName = d.get(i).getName();
                                        App.maxFileSize = d.get(i).getFile_maxsize();
                                        if ("0".equals(d.get(i).getFile_limit_num())) {
                                            App.yearDailyQuota = "无限制";
                                        } else {
                                            App.yearDailyQuota = d.get(i).getFile_limit_num() + "份/日";
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPackageList();
                            }
                        }, 10000);
                    }
                })
                .onErrorReturn(MainActivity::errorToPackageList)
                .subscribe();
    }

    /**
     * Stands in for a failed bind request, so requestBindPhone reports the server message and
     * still closes the dialog.
     */
    public static BaseSocketBean errorToBaseSocketBean(Throwable e) {
        return new BaseSocketBean();
    }

    // 绑定手机号
    public final void requestBindPhone(final String phone, final String code) {
        // On code 1 the phone number becomes App.token, which the bind-dialog checks treat as a
        // bound phone. The loading and bind dialogs are dismissed on every outcome.
        ApiClient.getApi().bindPhone(phone, code)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .onErrorReturn(MainActivity::errorToBaseSocketBean)
                .doOnNext(new ResultConsumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean mybean) {
                        dismissLoadingDialog();
                        if (mybean != null) {
                            if (mybean.getCode() == 1) {
                                App.token = phone;
                                ToastUtils.show("绑定成功!");
                            } else {
                                ToastUtils.show(mybean.getMsg());
                            }
                        } else {
                            ToastUtils.show("服务异常!");
                        }
                        bindPhoneDialog.dismiss();
                    }
                })
                .doOnError(new ResultConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        dismissLoadingDialog();
                        ToastUtils.show("服务异常!");
                        bindPhoneDialog.dismiss();
                    }
                })
                .subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticker so it does not keep updating the dialog's label after this
        // screen is gone.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        // When the isX5InItSuccess pref is false, calls a.S and sets resetqb, which the next
        // onResume reads.
        if (!prefs.getBoolean("isX5InItSuccess", false)
                && !prefs.getBoolean("isX5InItSuccess", false)) {
            a.S(this);
            prefs.putBoolean("resetqb", true);
            LogUtil.log("重置QBSDK");
        }
    }

    /**
     * Set from the WRITE_EXTERNAL_STORAGE check after a 10024 request. It starts true.
     */
    public boolean isStorage = true;//读写权限有没有获取

    /**
     * Becomes false only on a denial after isCheckPermissions was already recorded. While true,
     * each permission result resets PermissionManager.
     */
    public boolean isConsent = true;

    /**
     * Defaults to 3. checkStorageAndOpen sets 1, and it is read only in the storageRequestCode
     * branch, where 0 opens the camera and any other value opens the gallery.
     */
    public int type = 3;//0 相机 1 相册

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This branch checks READ_EXTERNAL_STORAGE; on a grant it creates the download folder if
        // it is missing and resumes the camera or gallery according to type.
        if (requestCode == App.storageRequestCode) {
            PackageManager pm = getPackageManager();
            boolean permission = (pm.checkPermission(
                    "android.permission.READ_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (permission) {
                File f = new File(App.downDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                //同意读写权限，
                isConsent = true;
                if (type == 0) {
                    openCamera2(currentTabTitle);
                } else {
                    openGallery2(currentTabTitle);
                }
            } else {
                // The first denial only records isCheckPermissions and stays quiet. Later denials
                // set isConsent to false and show the settings dialog.
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    isConsent = false;
                    showPermissionDialog();
                } else {
                    isConsent = true;
                    prefs.putBoolean("isCheckPermissions", true);
                }
            }

        } else if (requestCode == 10024) {
            PackageManager pm = getPackageManager();
            boolean permission = (pm.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED);
            isStorage = permission;
            if (permission) {
                File f = new File(App.downDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                //同意读写权限，
                isConsent = true;
                openGallery2(currentTabTitle);
            } else {
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    isConsent = false;
                    showPermissionDialog();
                } else {
                    isConsent = true;
                    prefs.putBoolean("isCheckPermissions", true);
                }
            }
        } else if (requestCode == 60003) {
            PackageManager pm = getPackageManager();
            boolean permission = (pm.checkPermission(
                    Manifest.permission.READ_MEDIA_IMAGES, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            File f = new File(App.downDir);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (permission) {
                //同意读写权限，
                isConsent = true;
                openGallery2(currentTabTitle);
            } else {
                if (prefs.getBoolean("isCheckPermissions", false)) {
                    isConsent = false;
                    showPermissionDialog();
                } else {
                    isConsent = true;
                    prefs.putBoolean("isCheckPermissions", true);
                }
            }
        }
        // isConsent keeps its last value between calls, so this reset also runs for request codes
        // not handled above when no denial has been recorded.
        if (isConsent) {
            PermissionManager.getInstance().reset();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The request codes from openCamera2 are forwarded with the picker's selection list.
            // Gallery picks do not come here, because they use the picker's callback.
            if (requestCode == 188 || requestCode == 199 || requestCode == 200) {
                dispatchPickResult(requestCode, PictureSelector.obtainSelectorList(data));
            }
        } else if (requestCode == 30003 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            requestPermission(currentTabTitle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts on the flag set in onDestroy, then clears it so d.M runs only once per flag set.
        if (prefs.getBoolean("resetqb", false)) {
            LogUtil.log("开始下载!");
            d.M(MainActivity.this);
            prefs.putBoolean("resetqb", false);
        }
    }
}
