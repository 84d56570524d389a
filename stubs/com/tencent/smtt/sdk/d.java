// Stand-in for the obfuscated core downloader d of Tencent's X5 web engine (TBS), whose core is downloaded at run time
// and cannot run on the JVM. Plain: there is no core to download; the request is logged.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public class d {
    /** Starts the core download: none is to be had here. */
    public static void M(Context context) {
        Log.i(a.TAG, "download requested");
    }
}
