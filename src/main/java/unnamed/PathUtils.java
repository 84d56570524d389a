package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/** Folder for temporary files of one job (the app's cache folder); name "" gives the folder itself. */
public class PathUtils {
    public static String getTempPath(String name) {
        File dir = Utils.getApp().getExternalCacheDir();
        if (dir == null) {
            dir = Utils.getApp().getCacheDir();
        }
        return new File(dir, name == null ? "" : name).getAbsolutePath();
    }
}
