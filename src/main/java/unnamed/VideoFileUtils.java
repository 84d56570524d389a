/*
 * Finds video files by extension. It either walks a given directory recursively or hands external
 * storage to a VideoScanner on a background thread. Extension checks take the part of a file name
 * from its last dot and compare it, ignoring case, against a list string of dotted extensions.
 */
package unnamed;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoFileUtils {
    public static boolean sScanning;

    public static boolean matchesExtension(String fileName, String extensions) {
        return isMatchingExtension(fileName, extensions);
    }

    /**
     * Checks whether the file name has a matching extension based on a list of valid extensions
     */
    public static boolean isMatchingExtension(final String name, final String validExtensions) {
        boolean matches = false;
        if (name.contains(".")) {
            // The extension keeps its dot, so "clip.MP4" gives ".MP4", and the list must contain
            // dotted extensions to match.
            final String extension = name.substring(name.lastIndexOf("."), name.length());
            // A name ending in a dot yields ".", which is rejected.
            if (containsWholeExtension(validExtensions.toUpperCase(), extension.toUpperCase()) && !".".equals(extension)) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Finds ext in list at a position where the next character is not a letter or digit. So ".MP"
     * does not match inside ".MP4;.AVI", but ".MP4" does because ';' follows it. Only the end is
     * checked, so ".MP4" also matches inside "X.MP4".
     */
    private static boolean containsWholeExtension(String list, String ext) {
        int from = list.indexOf(ext);
        while (from >= 0) {
            int end = from + ext.length();
            if (end == list.length() || !Character.isLetterOrDigit(list.charAt(end))) {
                return true;
            }
            from = list.indexOf(ext, from + 1);
        }
        return false;
    }

    /**
     * Scans external storage for video files on a background thread.
     */
    public static void startVideoScan(final Handler handler, final ConcurrentLinkedQueue queue, final String category) {
        // Returns without scanning when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        final String root = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // A single category, "video", whose extensions here carry no dot.
        final Map<String, Set<String>> map = new HashMap<String, Set<String>>();
        Set<String> exts = new HashSet<String>();
        exts.add("mp4");
        exts.add("avi");
        exts.add("wmv");
        exts.add("mov");
        exts.add("flv");
        exts.add("mkv");
        exts.add("mpg");
        exts.add("rmvb");
        exts.add("mpeg");
        exts.add("asf");
        exts.add("vob");
        exts.add("rm");
        exts.add("m4v");
        exts.add("f4v");
        exts.add("ogv");
        exts.add("webm");
        map.put("video", exts);
        // A new single-thread executor is created on each call. shutdown right after submit still
        // lets the scan finish, and the thread then ends.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VideoScanner scanner = (new VideoScanner.Builder(handler)).setRoot(root).setExtensions(map).setQueue(queue).build();
                scanner.scan();
            }
        });
        executor.shutdown();
    }


    public static List<File> findVideoFiles(File path, final String extensions) {
        List<File> list = new ArrayList<>();
        if (!path.exists()) {
            return list;
        }
        // A path that is itself a file is added without any extension check. listFiles then
        // returns null, so the list holds only that file.
        if (path.isFile()) {
            list.add(path);
        }
        // The filter keeps subdirectories, so they can be walked, plus files whose names match.
        File[] files = path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File path) {
                if (path.isDirectory()) {
                    return true;
                } else if (path.isFile() &&
                        matchesExtension(path.getName(),
                                extensions)) {
                    return true;
                }
                return false;
            }
        });

        // listFiles returns null when the directory cannot be read, giving an empty contribution.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                } else {
                    list.addAll(findVideoFiles(file, extensions));
                }
            }
        }
        return list;
    }
}
