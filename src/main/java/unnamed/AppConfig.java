package unnamed;

// Stand-in for the QQ share SDK's entry object (made from the QQ app id, a Context and the
// FileProvider authority): the SDK is not served and the QQ app is not installed here, so
// shareToQQ shares nothing and reports that to the listener.

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** The QQ share configuration App holds: app id and FileProvider authority. */
public final class AppConfig {
    private final String appId;
    private final String authority;

    private AppConfig(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    public static AppConfig fromProvider(String appId, Context context, String authority) {
        return new AppConfig(appId, authority);
    }

    /** Shares nothing: logs what it was given and tells the listener that QQ is not available. */
    public void shareToQQ(Activity activity, Bundle params, QqShareListener listener) {
        LogUtil.log("QQ分享", "appId=" + appId + " authority=" + authority + " params=" + params);
        listener.onError("QQ share SDK not available");
    }
}
