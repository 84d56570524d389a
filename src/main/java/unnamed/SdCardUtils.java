package unnamed;

import android.os.Environment;

public class SdCardUtils {
    /** Root of the shared storage (no trailing separator). */
    public static String getSDCardPathByEnvironment() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
