/*
 * Closeable view of a file's content exposing size, emptiness and last-modified time.
 */
package unnamed;

import java.io.Closeable;

import org.apache.commons.vfs2.FileSystemException;

public interface FileContent extends Closeable {

    @Override
    void close();

    long getSize() throws FileSystemException;

    boolean isEmpty() throws FileSystemException;

    long getLastModified() throws FileSystemException;

}
