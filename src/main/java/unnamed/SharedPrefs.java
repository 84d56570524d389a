/*
 * One lazily made object gives typed reads and writes on the "zzds" preference file of the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's preferences (one file, "zzds"). Got with {@link #getInstance()} without a Context,
 * because BaseActivity makes its field in its constructor; the file is opened on first use.
 */
public class SharedPrefs {
    /**
     * volatile lets the double-checked locking in getInstance safely publish the instance once it
     * is built.
     */
    private static volatile SharedPrefs instance;

    public static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on each call. Android returns the same cached SharedPreferences for the same name,
     * so only the first call opens the file.
     */
    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences("zzds", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // An absent key gives "" rather than null, so callers can test with isEmpty.
        return sp().getString(key, "");
    }

    public void put(String key, String value) {
        // apply returns before the write reaches disk, but a later read in this process already
        // sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        // Same as put.
        put(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }
}
