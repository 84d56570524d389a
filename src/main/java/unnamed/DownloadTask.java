package unnamed;

import java.io.File;

/**
 * One download of a URL to a file, made by {@link Downloader#create(String)}: set the path, the listener
 * and whether an existing file is fetched again, then start(). The transfer is done by {@link FileDownloader}.
 */
public class DownloadTask {
    private final String url;
    private String path;
    private boolean forceReDownload;
    private DownloadListener listener;

    DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setForceReDownload(boolean forceReDownload) {
        this.forceReDownload = forceReDownload;
        return this;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the download; callbacks arrive on the main thread. A file already there counts as done unless forced. */
    public void start() {
        if (!forceReDownload && new File(path).isFile()) {
            listener.completed(this);
            return;
        }
        final DownloadTask task = this;
        FileDownloader downloader = FileDownloader.getInstance();
        downloader.setTask(path, url);
        downloader.start(new FileDownloader.Callback() {
            private boolean connected;

            @Override
            public void onProgress(long downloaded, long total, float percentage) {
                if (!connected) {
                    connected = true;
                    listener.connected(task, 0, (int) total);
                }
                listener.progress(task, (int) downloaded, (int) total);
            }

            @Override
            public void onSuccess(String path) {
                listener.completed(task);
            }

            @Override
            public void onFailed(Throwable error, String message) {
                listener.error(task, error);
            }
        });
    }
}
