package unnamed;

import org.apache.commons.vfs2.FileContentInfoFactory;
import org.apache.commons.vfs2.FileSystemException;

/**
 * The content of an AbstractFileObject: its size and last-modified time come from the file.
 */
public class ContentImpl implements FileContent {
    public final AbstractFileObject file;

    public ContentImpl(AbstractFileObject file, FileContentInfoFactory infoFactory) {
        this.file = file;
    }

    /**
     * Opens no stream, so there is nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public long getSize() throws FileSystemException {
        return file.getContentSize();
    }

    @Override
    public boolean isEmpty() throws FileSystemException {
        return getSize() == 0;
    }

    @Override
    public long getLastModified() throws FileSystemException {
        return file.getLastModifiedTime();
    }
}
