package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CacheManager;

/**
 * The application: the account of this run (log-in token, user id, device id, channel), the
 * member and limit values that the screens read and write, and the app's folders.
 * It starts as a guest: no token, no member, the free limits below until the server's config is
 * read. StartPageActivity sets the folders and the SDKs up; onCreate only pre-sets the folders
 * in the same layout so that a screen started on its own finds them.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    // ---- Member values, copied from the user info (MyBean) by the screens ----
    /** isvip: "1" member, "0" not. */
    public static String payStatus = "0";
    /** vip_type: "1" a time-based membership, otherwise a count of uses. */
    public static String vipStatus = "0";
    /** vip_times: uses left of a count-based membership. */
    public static String memberStatus = "0";
    /** free_times. */
    public static String expireStatus = "0";
    /** have_singleday_package. */
    public static String balance = "0";
    /** nickname. */
    public static String userName = "";
    /** avatar (URL). */
    public static String userAvatar = "";
    /** The bound mobile number, "" when none. */
    public static String token = "";
    /** vip.exptime, unix seconds as text. */
    public static String userPhone = "";
    /** vip.name, the plan's name; also the product of a purchase in progress. */
    public static String productId = "";
    /** The membership line shown to the user (HTML). */
    public static String notMemberText = "您尚不是会员";
    /** package_auth.file_limit_num: the member's daily file cap. */
    public static int vipLevel = 0;
    /** package_auth.file_maxsize: the member's size cap in MB (also the server's upload_limit_vip). */
    public static int quota = 100;
    /** package_auth.batch_process. */
    public static int downloadCount = 0;
    /** package_auth.table_merge. */
    public static int shareCount = 0;
    /** package_auth.have_watermark. */
    public static int haveWatermark = 0;

    // ---- Uses and free limits ----
    /** Conversions used, as the server counts them. */
    public static int loginType = 0;
    /** Free conversions of a guest (config free_exchange_limit_guest). */
    public static int pageIndex = 3;
    /** Free conversions of a logged-in non-member (config free_exchange_limit). */
    public static int startCount = 3;
    /** Pages a non-member may convert (config other_free_page), sent as "page_value". */
    public static int pageSize = 3;
    /** Upload size cap in MB of a non-member (config upload_limit_free). */
    public static int uploadLimitFree = 100;
    /** Upload size cap in MB of a guest (config upload_limit_guest). */
    public static int uploadLimitGuest = 100;

    // ---- Folders (each ends with "/") ----
    public static String folderName = "";
    public static String downDir = "";
    public static String imageCacheDir = "";
    public static String apkDir = "";
    public static String downZipDir = "";
    public static String ttfDir = "";
    /** Where WeChat keeps received files. */
    public static String scanDir = "";
    /** Where QQ keeps received files. */
    public static String qqRecvDir = "";
    /** All the suffixes the file list may show. */
    public static String allRule = unnamed.FileTypeHelper.documentExtensions + "/" + unnamed.FileTypeHelper.imageExtensions + "/"
            + unnamed.FileTypeHelper.videoExtensions + "/" + unnamed.FileTypeHelper.zipExtensions + "/" + unnamed.FileTypeHelper.audioExtensions;

    // ---- SDK ids ----
    public static String wxAppId = "";
    public static String qqAppId = "";
    public static String openId = "";

    // ---- Plans, as the package list gives them ----
    public static String monthPrice = "";
    public static String monthPriceOld = "";
    public static String weekPrice = "";
    public static String monthLimit = "";
    public static String threeYearDailyQuota = "";
    public static String oneYearDailyQuota = "";
    public static String weekDailyQuota = "";
    public static String yearDailyQuota = "";
    public static String monthDailyQuota = "";
    public static String threeYearDuration = "";
    public static String oneYearDuration = "";
    public static String weekDuration = "";
    /** Size caps in MB of the plans, as text; read back as numbers. */
    public static String threeYearLimit = "0";
    public static String oneYearLimit = "0";
    public static String weekLimit = "0";
    public static String maxFileSize = "";
    /** Size cap in MB of the one-year plan. */
    public static int quotaLimit = 0;
    public static String superMemberName = "";
    public static String yearMemberLabel = "";
    public static String weekMemberLabel = "";
    public static String yearMemberName = "";
    public static String monthMemberName = "";

    // ---- The purchase in progress ----
    public static BigDecimal payAmount = BigDecimal.ZERO;
    public static String orderId = "";
    public static int payChannel = 0;
    public static boolean debugMode = false;

    // ---- Fixed values ----
    /** Sides for a TextView's drawable: 0 left, 1 top, 2 right, 3 bottom. */
    public static final int drawableDirection = 0;
    public static final int typeNone = 1;
    public static final int typeYear = 2;
    public static final int sortType = 0;
    public static final int sortTypeDesc = 1;
    /** Request code of CommonUtils.requestPermissions(activity, permissions). */
    public static final int versionCode = 10024;
    /** MainActivity's storage request code; it asks with 10024 and 60003 itself. */
    public static final int storageRequestCode = 10025;

    public static boolean firstLaunch = false;
    public static List<Object> tempList = new ArrayList<>();
    public static int recordCount = 0;

    // ---- This run's account ----
    /** The log-in token, "" for a guest. */
    private String loginToken = "";
    private String userType = "0";
    private String userKey = "";
    private String userIdOrDevice;
    private IWXAPI wxApi;
    private IWXAPI wxApiAlt;
    private CacheManager cacheManager;
    private AppConfig config;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcodex's helpers (AppUtils, Utils.getApp) need the Application handed to them once
        com.blankj.utilcode.util.Utils.init(this);
        folderName = metaData("SAVE_PATH");
        String base = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String root = base + folderName + "/";
        downDir = root + "down/";
        apkDir = root + "apk/";
        downZipDir = root + "down/zip/";
        ttfDir = root + "ttf/";
        imageCacheDir = root + "imagecache/";
        scanDir = base + "Download/WeiXin/";
        qqRecvDir = base + "Tencent/QQfile_recv/";
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null && data.get(key) != null) {
                return String.valueOf(data.get(key));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public String getToken() {
        return loginToken;
    }

    public void setToken(String token) {
        this.loginToken = token == null ? "" : token;
    }

    /** The user id, sent as "userid"; "0" for a guest. */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType == null ? "" : userType;
    }

    /** This device's id (stored as "imei"), which counts a guest's uses. */
    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey == null ? "" : userKey;
    }

    /** The channel the app came from (UMENG_CHANNEL). */
    public String getUserIdOrDevice() {
        if (userIdOrDevice == null) {
            userIdOrDevice = metaData("UMENG_CHANNEL");
        }
        return userIdOrDevice;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    public void setWxApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    public IWXAPI getWxApiAlt() {
        return wxApiAlt;
    }

    public void setWxApiAlt(IWXAPI wxApiAlt) {
        this.wxApiAlt = wxApiAlt;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }
}
