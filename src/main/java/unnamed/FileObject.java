/*
 * Declares the file operations a walk of the file tree needs: name and type, children and parent,
 * write and execute checks, and the file system the file belongs to.
 */
package unnamed;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;

/**
 * A file of a file system, as AbstractFileObject implements it.
 */
public interface FileObject {
    FileName getName();

    FileType getType() throws FileSystemException;

    /**
     * The children of a folder; a walk uses them to step down one level at a time.
     */
    FileObject[] getChildren() throws FileSystemException;

    FileObject getParent() throws FileSystemException;

    boolean isWriteable() throws FileSystemException;

    boolean isExecutable() throws FileSystemException;

    FileSystemHandle getFileSystemHandle();
}
