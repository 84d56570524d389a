package unnamed;

import android.util.Log;

/** Second logging entry the screens use; writes to logcat like {@link LogUtil}. */
public class AppLogger {
    public static void log(String msg) {
        LogUtil.log(msg);
    }

    public static void log(String tag, String msg) {
        LogUtil.log(tag, msg);
    }

    public static void logTag(String tag, String msg) {
        LogUtil.log(tag, msg);
    }

    public static void print(String msg) {
        LogUtil.log(msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
