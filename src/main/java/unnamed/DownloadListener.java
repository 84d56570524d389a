package unnamed;

/** Told of a {@link DownloadTask}'s progress and end, on the main thread. */
public abstract class DownloadListener {
    /** The server answered: the size is known (-1 when it sent none). */
    public void connected(DownloadTask task, int soFarBytes, int totalBytes) {
    }

    public abstract void progress(DownloadTask task, int soFarBytes, int totalBytes);

    public abstract void completed(DownloadTask task);

    public abstract void error(DownloadTask task, Throwable e);
}
