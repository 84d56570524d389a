package unnamed;

import android.os.Environment;

/** Whether shared (external) storage is there to write to; used by the payment SDK's settings store. */
public class StorageCheck {
    public static boolean canUseExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
