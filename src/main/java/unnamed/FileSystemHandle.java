package unnamed;

/**
 * The file system a FileObject belongs to.
 */
public interface FileSystemHandle {
}
