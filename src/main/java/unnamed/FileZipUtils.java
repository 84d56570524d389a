package unnamed;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Packs files into a new zip archive. */
public class FileZipUtils {
    /** Zips the files and folders at paths into outFile (replaced if it exists); false on failure. */
    public static boolean zipFiles(List<String> paths, String outFile) {
        File out = new File(outFile);
        if (out.exists()) {
            out.delete();
        }
        try (ZipFile zip = new ZipFile(out)) {
            List<File> files = new ArrayList<>();
            for (String p : paths) {
                File f = new File(p);
                if (f.isDirectory()) {
                    zip.addFolder(f);
                } else {
                    files.add(f);
                }
            }
            if (!files.isEmpty()) {
                zip.addFiles(files);
            }
            return true;
        } catch (Exception e) {
            LogUtil.error("zipFiles " + outFile + ": " + e);
            return false;
        }
    }
}
