package unnamed;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/** A zip archive to read, extract or add to (zip4j), optionally with its password. */
public class ZipFileReader extends ZipFile {
    public ZipFileReader(File file) {
        super(file);
    }

    public ZipFileReader(String path) {
        super(path);
    }

    public ZipFileReader(File file, char[] password) {
        super(file, password);
    }

    public ZipFileReader(String path, char[] password) {
        super(path, password);
    }
}
