package unnamed;

import android.content.Context;

/**
 * Starts the X5 (Tencent TBS) web core. That core runs only natively and is fetched by the SDK at
 * run time; on this host there is none to load, so the call is logged and the plain WebView stays.
 */
public class X5Initializer {
    private static boolean initialised;

    public static void init(Context context) {
        if (!initialised) {
            initialised = true;
            LogUtil.log("X5", "X5 core init for " + (context == null ? null : context.getPackageName()) + ": no native core on this host");
        }
    }
}
