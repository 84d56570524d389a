/*
 * Singleton whose create returns a new, unstarted DownloadTask for the URL on each call.
 */
package unnamed;

/** Makes download tasks: {@code Downloader.getInstance().create(url).setPath(..).setListener(..).start()}. */
public final class Downloader {
    private static final Downloader INSTANCE = new Downloader();

    private Downloader() {
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }
}
