package unnamed;

import net.lingala.zip4j.ZipFile;

/** Unpacks a zip archive. */
public class ZipUtil {
    /** Extracts the archive at zipPath into dir; false when it is not a valid archive or fails. */
    public static boolean unzip(String zipPath, String dir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            if (!zip.isValidZipFile()) {
                return false;
            }
            zip.extractAll(dir);
            return true;
        } catch (Exception e) {
            LogUtil.error("unzip " + zipPath + ": " + e);
            return false;
        }
    }
}
