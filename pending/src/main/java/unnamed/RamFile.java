/*
 * File object backed by an in-memory RamFileData node. It attaches itself to its RamFileSystem
 * both when constructed and on doAttach. It reads its type and modification time from that node
 * and asks the file system for its child names.
 */
package unnamed;

import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.ram.RamFileSystem;

public class RamFile extends BaseFileObject {
    public RamFileData mNode;

    public RamFile(final BaseFileName _name,
                      final RamFileSystem _fileSystem) {
        super(_name, _fileSystem);
        ((RamFileSystem)getFileSystem()).attach(this);
    }

    @Override
    public void doAttach() {
        ((RamFileSystem)getFileSystem()).attach(this);
    }

    @Override
    public long getContentSize() {
        return size();
    }

    @Override
    public long getLastModifiedTime() {
        return mNode.getLastModified();
    }

    @Override
    public FileType doGetType() {
        return mNode.getType();
    }

    @Override
    public String[] doListChildrenNames() {
        RamFileSystem fileSystem = (RamFileSystem) getFileSystem();
        return fileSystem.listChildren(getName());
    }

    /**
     * Returns the size of the file.
     */
    public int size() {
        // While mNode is null, size reports 0 instead of failing; getContentSize returns this int
        // widened to long.
        return mNode == null ? 0 : mNode.size();
    }

    public RamFileData getNode() {
        return mNode;
    }
}
