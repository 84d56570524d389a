package unnamed;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Sizes and small operations on files given by path. */
public class FileSizeUtil {

    /** Size in bytes of the file, or the total of a folder's files; 0 when there is none. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        return sizeOf(new File(path));
    }

    private static long sizeOf(File f) {
        if (!f.exists()) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    /** Number of pages of a PDF file; 0 when it cannot be read. */
    public static int getPageCount(String path) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(path);
            return reader.getNumberOfPages();
        } catch (Exception e) {
            LogUtil.error("getPageCount " + path + ": " + e);
            return 0;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtil.error("copyFile " + from + " -> " + to + ": " + e);
            return false;
        }
    }

    /** Renames the file at path to newName in the same folder. */
    public static boolean renameFile(String path, String newName) {
        if (path == null || newName == null) {
            return false;
        }
        File f = new File(path);
        return f.renameTo(new File(f.getParentFile(), newName));
    }
}
