/*
 * Downloads one URL to a file with OkHttp through one shared instance: setTask stores the path and
 * URL, then start launches the transfer after cancelling any earlier call. The body is streamed to
 * disk on OkHttp's thread. Progress, success and failure are posted to the main thread through
 * deliver, which drops them once their call is cancelled. The Listener overload wraps a Callback
 * that ignores progress.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves one URL to a file with OkHttp, one task at a time: setTask(path, url), then start(listener).
 * Results (and progress, for a Callback) are delivered on the main thread; after cancel() the
 * running task delivers nothing.
 */
public final class FileDownloader {
    /** Told of the end of a download. */
    public interface Listener {
        void onSuccess(String path);

        void onError(Throwable error);
    }

    /** Told of the progress and the end of a download. */
    public interface Callback {
        void onProgress(long downloaded, long total, float percentage);

        void onSuccess(String path);

        void onFailed(Throwable error, String message);
    }

    private static final FileDownloader INSTANCE = new FileDownloader();

    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private String url;
    private Call call;

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void setTask(String savePath, String url) {
        this.path = savePath;
        this.url = url;
    }

    public void start(Listener listener) {
        start(new Callback() {
            @Override
            public void onProgress(long downloaded, long total, float percentage) {
            }

            @Override
            public void onSuccess(String path) {
                listener.onSuccess(path);
            }

            @Override
            public void onFailed(Throwable error, String message) {
                listener.onError(error);
            }
        });
    }

    public synchronized void start(Callback callback) {
        // Only one call is live at a time; starting again cancels the previous one, and its queued
        // callbacks are dropped.
        cancel();
        // Taken now so that a later setTask cannot change where this response is written.
        final String target = path;
        final Call current;
        try {
            // A malformed URL makes the builder throw; that failure is still reported on the main
            // thread.
            current = ApiClient.client().newCall(new Request.Builder().url(url).build());
        } catch (RuntimeException e) {
            main.post(() -> callback.onFailed(e, String.valueOf(e.getMessage())));
            return;
        }
        // Kept so that cancel, or the next start, can stop this call.
        call = current;
        current.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, () -> callback.onFailed(e, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-success status becomes an IOException so that the single catch below
                    // reports it.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    File file = new File(target);
                    File dir = file.getParentFile();
                    if (dir != null && !dir.exists()) dir.mkdirs();
                    // contentLength is -1 when the size is unknown; the percentage is then
                    // reported as 0.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long d = done;
                            // d holds this chunk's running count for the posted lambda; 4096 of
                            // 16384 bytes posts 25%.
                            deliver(c, () -> callback.onProgress(d, total, total > 0 ? d * 100f / total : 0f));
                        }
                    }
                    // Posted after both streams have closed, so the file is complete when
                    // onSuccess runs.
                    deliver(c, () -> callback.onSuccess(target));
                } catch (IOException | RuntimeException e) {
                    deliver(c, () -> callback.onFailed(e, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    public synchronized void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private void deliver(Call c, Runnable action) {
        main.post(() -> {
            // Checked when the posted action runs, so callbacks queued before cancel are dropped
            // as well.
            if (!c.isCanceled()) action.run();
        });
    }
}
