// Stand-in for the obfuscated class b of utilcodex (com.blankj), which the published AAR does not hold.
// Its callers send a() where the other requests send the app's package name, and show d() as the version ("V " + d()),
// so both hand on to the real AppUtils.
package com.blankj.utilcode.util;

public final class b {
    private b() {
    }

    /** The app's package name. */
    public static String a() {
        return AppUtils.getAppPackageName();
    }

    /** The app's version name. */
    public static String d() {
        return AppUtils.getAppVersionName();
    }
}
