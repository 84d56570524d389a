package unnamed;

/**
 * Where a file walk stands: the folder it started from, the current file and its depth.
 */
public class FileSelectInfo {
    private FileObject baseFolder;
    private FileObject file;
    private int depth;

    public void setBaseFolder(FileObject baseFolder) {
        this.baseFolder = baseFolder;
    }

    public FileObject getFile() {
        return file;
    }

    public void setFile(FileObject file) {
        this.file = file;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
