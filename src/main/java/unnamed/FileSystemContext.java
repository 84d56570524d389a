package unnamed;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;

/**
 * The file system behind an AbstractFileObject: told of each file object made and destroyed,
 * asked for capabilities, its root, its parent layer and files by name.
 */
public interface FileSystemContext extends FileSystemHandle {
    void fileObjectHanded(FileObject file);

    void fileObjectDestroyed(FileObject file);

    FileSystemManager getFileSystemManager();

    boolean hasCapability(Capability capability);

    FileObject resolveFile(FileName name) throws FileSystemException;

    FileObject getRoot() throws FileSystemException;

    FileObject getParentLayer() throws FileSystemException;
}
