package unnamed;

/**
 * Hears the X5 web core's download and install (given to com.tencent.smtt.sdk.a.Y): progress in
 * percent, and the result codes when the download (100 = done) and the install end.
 */
public interface X5DownloadListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
