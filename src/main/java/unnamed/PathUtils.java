package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/** The app's temporary files and real paths.
 * getTempPath: folder for temporary files of one job (the app's cache folder); name "" gives the folder itself. */
public class PathUtils {
    public static String getTempPath(String name) {
        File dir = Utils.getApp().getExternalCacheDir();
        if (dir == null) {
            dir = Utils.getApp().getCacheDir();
        }
        return new File(dir, name == null ? "" : name).getAbsolutePath();
    }

    /** The absolute path with "." and ".." resolved and links followed (the path itself when that fails). */
    public static String getRealPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return path;
        }
    }
}
