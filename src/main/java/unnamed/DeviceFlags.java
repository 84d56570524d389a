package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Switches of the build and the device. The ad ids come from the manifest at start-up. The
 * channel and flavour switches are those of the plain build (off); the quota, page-limit and
 * member restrictions are on, so they stay in force for guests and non-members.
 */
public class DeviceFlags {
    public static String kaiPingId = "";
    public static String bannerId = "";
    public static String bannerTwo = "";
    public static String chaPingId = "";
    public static String jiLiId = "";
    public static String xinxiLiu = "";

    // ---- restrictions (in force) ----

    /** Guests' uses are counted by the server before a job starts. */
    public static boolean isCountCheckEnabled() {
        return true;
    }

    /** Non-members convert only the first App.pageSize pages. */
    public static boolean isPageLimited(Context context) {
        return true;
    }

    /** Ordinary members may not batch-convert PPT files. */
    public static boolean isOrdinaryMember() {
        return true;
    }

    // ---- flavours and channels of other builds (off in this one) ----

    public static boolean isTrialVersion() {
        return false;
    }

    public static boolean isPptUnlimited() {
        return false;
    }

    public static boolean useFixedLimits() {
        return false;
    }

    public static boolean isLimitBoostChannel() {
        return false;
    }

    public static boolean isLimitBoostEnabled() {
        return false;
    }

    public static boolean isFilesHiddenChannel() {
        return false;
    }

    public static boolean isFilesHiddenEnabled() {
        return false;
    }

    public static boolean isFlagged() {
        return false;
    }

    public static boolean isLanrenFlavor() {
        return false;
    }

    public static boolean isPlatformA() {
        return false;
    }

    public static boolean isPlatformB() {
        return false;
    }

    public static boolean isShoolMode() {
        return false;
    }

    public static boolean isAppAudit() {
        return false;
    }

    public static boolean useAltLoadingGif() {
        return false;
    }

    public static boolean isAlternateLayout(Context context) {
        return false;
    }

    public static boolean useNewLayout(Context context) {
        return false;
    }

    public static boolean showFullMenu() {
        return false;
    }

    /** The entry to withdraw consent shows in the account menu. */
    public static boolean showRecall() {
        return true;
    }

    public static boolean isSpecialRegion(Context context) {
        return false;
    }

    public static boolean isDayVipRestricted(Context context) {
        return false;
    }

    public static boolean isMonthlyVip(Context context) {
        return false;
    }

    /** The privacy policy shown is the one edited for this app. */
    public static boolean isEnabled(Context context) {
        return true;
    }

    // ---- device ----

    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isBigScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) com.blankj.utilcode.util.Utils.getApp()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
