package unnamed;

import org.apache.commons.vfs2.FileSystemException;

/**
 * Chooses the files a walk of AbstractFileObject keeps, and the folders it enters.
 */
public interface FileSelector {
    boolean includeFile(FileSelectInfo fileInfo) throws FileSystemException;

    boolean traverseDescendents(FileSelectInfo fileInfo) throws FileSystemException;
}
