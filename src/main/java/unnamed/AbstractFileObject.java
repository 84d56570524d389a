package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileNotFolderException;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.FileProvider;

/**
 * Base for file objects. The type, child names, content and attach flag are guarded by
 * synchronizing on the manager.
 */
public abstract class AbstractFileObject
        implements FileObject {

    /**
     * No children.
     */
    public static final FileName[] EMPTY_CHILDREN = new FileName[]{};

    public final FileSystemContext manager;

    // Info stuff
    public FileType type;

    /**
     * Cached child names.
     */
    public FileName[] childNames;

    public FileObject parent;
    public FileContent content;
    public boolean attached;

    /**
     * Constructs a file.
     */
    public AbstractFileObject(final FileProvider provider, FileSystemContext manager) {
        super();
        // The provider is not kept. The manager is told of every new instance, and finalize()
        // reports its destruction.
        this.manager = manager;

        // Notify the file system
        manager.fileObjectHanded(this);
    }

    public abstract long getContentSize();

    public abstract long getLastModifiedTime();

    public abstract void doAttach();

    public abstract FileType doGetType();

    public abstract String[] doListChildrenNames();

    /**
     * Walks the tree from fileInfo's file and adds selected files to list. Children are visited
     * before their parent is tested. With folder A holding b and c, all selected, breadthFirst
     * gives [b, c, A]; otherwise the result is [A, b, c].
     */
    public static void selectRecursive(final FileSelectInfo fileInfo,
                                final FileSelector selector,
                                final boolean breadthFirst,
                                final List list)
            throws FileSystemException {
        final FileObject fileObject = fileInfo.getFile();

        // The index where to add files
        int listPos = list.size();

        // Recurse into the children
        if (fileObject.getType().hasChildren() && selector.traverseDescendents(fileInfo)) {
            // One FileSelectInfo is reused for the whole walk, so depth is saved here and restored
            // after the loop.
            final int depth = fileInfo.getDepth();
            fileInfo.setDepth(depth + 1);
            FileObject[] children = fileObject.getChildren();
            for (FileObject child : children) {
                fileInfo.setFile(child);
                selectRecursive(fileInfo, selector, breadthFirst, list);
            }
            // Restored before the include test, which must see this folder, not its last child.
            fileInfo.setFile(fileObject);
            fileInfo.setDepth(depth);
        }

        if (selector.includeFile(fileInfo)) {
            if (breadthFirst) {
                list.add(fileObject);
            } else {
                // Depth-first: insert the folder before the descendants added above
                list.add(listPos, fileObject);
            }
        }
    }

    /**
     * Looks up the file system manager; no manager can be returned from here.
     */
    public FileSystemManager getManager() {
        manager.getFileSystemManager();
        throw new NullPointerException();
    }

    public FileSystemContext getFileSystem() {
        return manager;
    }

    /**
     * Attaches this file object to its resource, once.
     */
    public final void attach2() throws FileSystemException {
        // Check if already attached
        synchronized (manager) {
            if (attached) {
                return;
            }

            // Attach to the file
            try {
                // attached is set only after doAttach succeeds, so a failed attach is retried on
                // the next call.
                doAttach();
                attached = true;
            } catch (final Exception exc) {
                // Every exception, checked or not, is wrapped.
                throw new FileSystemException("vfs.provider/get-type.error", exc, new Object[]{null});
            }
        }
    }

    /**
     * Compares this file with another one by their string forms, ignoring case.
     *
     * @param other the FileObject to be compared
     * @return < 0 if behind the other files in sort order, >0 if in front of
     * the other file, 0 if on equivalent position
     */
    public int compareTo(Object other) {
        // Throws ClassCastException when other is not a FileObject.
        return compareNames((FileObject) other);
    }

    public int compareNames(FileObject other) {
        // A null file sorts before every file.
        if (other == null) {
            return 1;
        }

        // Compare case insensitivly...
        return toString().compareToIgnoreCase(other.toString());
    }

    /**
     * Closes this file, and its content.
     */
    public void close() {
        synchronized (manager) {
            // Close the content
            FileSystemException exc = null;
            if (content != null) {
                try {
                    // content is cleared only when close succeeds; a failing close leaves it set.
                    content.close();
                    content = null;
                } catch (final Exception e) {
                    if (!(e instanceof FileSystemException)) {
                        // Other exceptions leave at once and skip the detach below.
                        throw e;
                    }
                    exc = (FileSystemException) e;
                }
            }

            // detach, to free some resources
            try {
                detach();
            } catch (final Exception e) {
                // A detach failure replaces any earlier content error.
                exc =
                        new FileSystemException("vfs.provider/close.error", null, e);
            }

            // Check whether an exception happened
            if (exc != null) {
                // Leaves unchecked even though the method declares nothing.
                throw rethrowUnchecked(exc);
            }
        }
    }

    /**
     * Creates the content object for this file.
     *
     * @return A FileContent
     */
    public FileContent createContent() {
        getManager();
        return new ContentImpl(this, null);
    }

    /**
     * Returns the content of the file.
     *
     * @return The FileContent for this FileObject.
     */
    public FileContent getContent() throws FileSystemException {
        synchronized (manager) {
            attach2();

            // Create the content object
            if (content == null) {
                // Created once and cached until a successful close() clears it.
                content = createContent();
            }
            return content;
        }
    }

    /**
     * Detaches this file object from its file resource.
     */
    public final void detach() {
        synchronized (manager) {
            // Check if attached
            if (!attached) {
                return;
            }

            // Detach from the handler
            try {
                onDetach();
            } finally {
                // Runs in finally so the object ends detached even when onDetach throws.
                clearChildren();
                // Clear state
                attached = false;
                type = null;
                parent = null;
            }
        }
    }

    public void onDetach() {
    }

    /**
     * Returns the type of this file.
     *
     * @return The FileType object
     */
    public FileType getType()
            throws FileSystemException {
        synchronized (manager) {
            attach2();

            // Stat the file
            try {

                // Fill in node type
                if (type == null) {
                    // The provider is asked only when no type is cached. Detach resets the cached
                    // type to null.
                    setType(doGetType());
                }
                // A provider that reports no type leaves the file IMAGINARY, which exists() reads
                // as missing.
                if (type == null) {
                    setType(FileType.IMAGINARY);
                }
            } catch (final Exception exc) {
                throw new FileSystemException("vfs.provider/get-type.error", exc, new Object[]{null});
            }
            return type;
        }
    }

    /**
     * Lists the children of the file.
     */
    public FileObject[] doListChildren() {
        return null;
    }

    public boolean exists() throws FileSystemException {
        // Forces an attach and a type lookup.
        return getType() != FileType.IMAGINARY;
    }

    /**
     * Determines if this file is hidden.
     *
     * @see FileObject#isHidden()
     */
    public boolean doIsHidden() {
        return false;
    }

    /**
     * Determines if the file is executable.
     */
    public boolean doIsExecutable() {
        return false;
    }

    /**
     * Determines if the file is a symbolic link.
     */
    public boolean doIsSymbolicLink() {
        return false;
    }

    /**
     * Determines if the file can be read.
     */
    public boolean doIsReadable() {
        return true;
    }

    /**
     * Determines if the file can be written to.
     */
    public boolean doIsWriteable() {
        return true;
    }

    public String toString() {
        throw new NullPointerException();
    }

    public FileName getName() {
        return null;
    }

    /**
     * Returns the FileObjects handle to the children.
     *
     * @return An array of FileObjects for the children.
     */
    public FileObject[] getChildren() {
        try {
            synchronized (manager) {
                // Fails before attaching when the file system cannot list children.
                if (!manager.hasCapability(Capability.LIST_CHILDREN)) {
                    throw new FileNotFolderException(null);
                }

                attach2();
                // Use the cached children, if present
                if (childNames != null) {
                    return toFileObjects(childNames);
                }

                // Get the children
                FileName[] tmpChildNames = null;
                FileObject[] children = null;
                try {
                    // A provider may return child objects directly. If it does, their names are
                    // cached and doListChildrenNames is not asked.
                    children = doListChildren();
                    tmpChildNames = toNameArray(children);
                } catch (final Exception exc) {
                    // FileSystemExceptions pass through unwrapped; anything else is wrapped.
                    if (exc instanceof FileSystemException) {
                        throw (FileSystemException) exc;
                    }
                    throw new FileSystemException("vfs.provider/list-children.error", exc, new Object[]{null});
                }

                if (children != null) {
                    childNames = tmpChildNames;
                    return children;

                }

                // Create the child objects
                String[] tmpChildNamesStr = null;
                try {
                    tmpChildNamesStr = doListChildrenNames();
                } catch (final Exception exc) {
                    if (exc instanceof FileSystemException) {
                        throw (FileSystemException) exc;
                    }
                    throw new FileSystemException("vfs.provider/list-children.error", exc, new Object[]{null});
                }

                // A null list means the file is not a folder. An empty array means a folder with
                // no children.
                if (tmpChildNamesStr == null) {
                    throw new FileNotFolderException(null);
                }

                if (tmpChildNamesStr.length == 0) {
                    // The shared empty array is cached, so later calls allocate no names.
                    childNames = EMPTY_CHILDREN;
                } else {
                    tmpChildNames = new FileName[tmpChildNamesStr.length];
                    if (tmpChildNamesStr.length > 0) {
                        // Child names cannot be resolved without a manager
                        manager.getFileSystemManager();
                        throw new NullPointerException();
                    }
                    childNames = tmpChildNames;
                }

                // Return the children
                return toFileObjects(childNames);
            }
        } catch (final Throwable exc) {
            // Every failure, checked ones included, leaves unchecked and unwrapped.
            throw rethrowUnchecked(exc);
        }
    }

    public final FileObject[] toFileObjects(FileName[] fileNames) throws FileSystemException {
        // A null name array gives a null result.
        if (fileNames == null) {
            return null;
        }

        FileObject[] fileObjects = new FileObject[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            fileObjects[i] = resolveFile(fileNames[i]);
        }

        return fileObjects;
    }

    public final FileName[] toNameArray(FileObject[] children) {
        if (children == null) {
            return null;
        }

        FileName[] fileNames = new FileName[children.length];
        for (int i = 0; i < children.length; i++) {
            FileObject fileObject = children[i];
            fileNames[i] = fileObject.getName();
        }

        return fileNames;
    }

    public final FileObject resolveFile(FileName filename) throws FileSystemException {
        return manager.resolveFile(filename);
    }

    public final void clearChildren() {
        // Forces the next getChildren call to list again.
        childNames = null;
    }

    /**
     * Sets the {@code type} property; only no type or {@link FileType#IMAGINARY} is accepted.
     */
    public final void setType(final FileType type) {
        if (type != null
                && type != FileType.IMAGINARY) {
            throw new NullPointerException();
        }
        this.type = type;
    }

    /**
     * Adds the selected files from this one downward into list. A missing file adds nothing.
     * depthwise is passed on as breadthFirst, and any failure, selector errors included, is
     * wrapped.
     */
    public void collectFiles(FileSelector selector, boolean depthwise, List list) throws FileSystemException {
        try {
            if (exists()) {
                FileSelectInfo fileInfo = new FileSelectInfo();
                fileInfo.setBaseFolder(this);
                fileInfo.setDepth(0);
                fileInfo.setFile(this);
                selectRecursive(fileInfo, selector, depthwise, list);
            }
        } catch (Exception exc) {
            throw new FileSystemException("vfs.provider/find-files.error", null, exc);
        }
    }


    public List findFiles(final FileSelector selector)
            throws FileSystemException {
        // Traverse tree
        if (!exists() || selector == null) {
            // Gives null, not an empty list, for a missing file or a null selector.
            return null;
        }

        final List list = new ArrayList();
        // Passing true places each selected folder after its descendants.
        collectFiles(selector, true, list);

        return list;
    }

    @Override
    public boolean isExecutable() throws FileSystemException {
        try {
            return exists() && doIsExecutable();
        } catch (final Exception exc) {
            throw new FileSystemException("vfs.provider/check-is-executable.error", null, exc);
        }
    }

    public boolean isSymbolicLink()
            throws FileSystemException {
        try {
            return exists() && doIsSymbolicLink();
        } catch (final Exception exc) {
            throw new FileSystemException("vfs.provider/check-is-symbolic-link.error", null, exc);
        }
    }

    public boolean isHidden()
            throws FileSystemException {
        try {
            return exists() && doIsHidden();
        } catch (final Exception exc) {
            throw new FileSystemException("vfs.provider/check-is-hidden.error", null, exc);
        }
    }

    public boolean isReadable()
            throws FileSystemException {
        try {
            return exists() && doIsReadable();
        } catch (final Exception exc) {
            throw new FileSystemException("vfs.provider/check-is-readable.error", null, exc);
        }
    }

    public boolean isWriteable()
            throws FileSystemException {
        try {
            if (exists()) {
                return doIsWriteable();
            }
            // A missing file is writeable if its parent is
            final FileObject parentFile = getParent();
            if (parentFile != null) {
                return parentFile.isWriteable();
            }
            // A missing file with no parent counts as writeable.
            return true;
        } catch (final Exception exc) {
            throw new FileSystemException("vfs.provider/check-is-writeable.error", null, exc);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Balances the fileObjectHanded call made in the constructor.
        manager.fileObjectDestroyed(this);
        super.finalize();
    }

    public FileObject getParent() {
        try {
            // The root has no parent of its own; it takes one from the parent layer, if any.
            if (compareNames(manager.getRoot()) == 0) { // root
                if (manager.getParentLayer() == null) {
                    return null;
                }
                return manager.getParentLayer().getParent();
            }

            synchronized (manager) {
                if (parent == null) {
                    throw new NullPointerException();
                }
                return parent;
            }
        } catch (final Throwable exc) {
            throw rethrowUnchecked(exc);
        }
    }

    public Iterator iterator() {
        try {
            final List files = findFiles(FileSelectorConstants.SELECT_ALL);
            return files != null ? files.iterator() : new ArrayList().iterator();
        } catch (FileSystemException exc) {
            // Checked failures become IllegalStateException because Iterator cannot declare them.
            throw new IllegalStateException(exc);
        }
    }

    @Override
    public FileSystemHandle getFileSystemHandle() {
        return manager;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions escape
        // undeclared. Nothing is ever returned; callers write throw only to end the flow.
        throw (T) thrown;
    }

}
