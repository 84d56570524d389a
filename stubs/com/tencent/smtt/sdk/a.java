// Stand-in for the obfuscated SDK entry a (init, settings, listener, reset) of Tencent's X5 web engine (TBS), whose
// engine core is downloaded at run time and cannot run on the JVM. Plain: it logs what it is given; init
// reports that the X5 view is not in use, so the system WebView is.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class a {
    static final String TAG = "X5 stand-in";

    /** Init callbacks. */
    public interface f {
        /** The web view is ready; true if it is the X5 one. */
        void a(boolean x5);

        /** The engine core is initialised. */
        void b();
    }

    /** Takes the init settings. */
    public static void I(Map<String, Object> initSettings) {
        Log.i(TAG, "settings " + initSettings);
    }

    /** Takes a boolean setting. */
    public static void W(boolean value) {
        Log.i(TAG, "W(" + value + ")");
    }

    /** Takes the download/install listener; there is no core to download, so it is never called. */
    public static void Y(Object downloadListener) {
        Log.i(TAG, "listener " + downloadListener);
    }

    /** Initialises: there is no X5 core, so the core step ends at once and the view is not the X5 one. */
    public static void J(Context context, f callback) {
        Log.i(TAG, "init");
        if (callback != null) {
            callback.b();
            callback.a(false);
        }
    }

    /** Resets the engine: there is no core to remove. */
    public static void S(Context context) {
        Log.i(TAG, "reset");
    }
}
