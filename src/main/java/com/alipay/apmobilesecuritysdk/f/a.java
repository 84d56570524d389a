/*
 * Keeps small encrypted values in two ways. One pair of methods, locked on the class, works with a
 * JSON object of field-to-ciphertext entries that ConfigSource returns for a key. The other pair,
 * which takes no lock, writes and reads single entries of a named PrefsStore. Every value passes
 * through SecureCodec with the key from SecureCodec.getKey(), so the writers and readers must
 * share that key. Failures are swallowed: the readers answer null and the writers just return.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ConfigSource;
import unnamed.PrefsStore;
import unnamed.SecureCodec;
import unnamed.StorageCheck;
import unnamed.TextCheck;

public class a {
    // Builds the encrypted JSON entry, then clears the system property and removes the external copy
    public static void a(String key, String field, String value) {
        // Locks on a.class, the same monitor the reader below uses, so these steps never
        // interleave with a read.
        synchronized (a.class) {
            // A blank key or field makes the call a no-op with no error.
            if (TextCheck.isBlank(key)) {
            } else if (TextCheck.isBlank(field)) {
            } else {
                try {
                    String stored = ConfigSource.read(key);
                    JSONObject json = new JSONObject();
                    if (TextCheck.isNotBlank(stored)) {
                        try {
                            // If the stored text is not valid JSON, the empty object is kept, so
                            // earlier fields are dropped rather than merged.
                            json = new JSONObject(stored);
                        } catch (Exception ignored) {
                        }
                    }
                    String encrypted = SecureCodec.encrypt(SecureCodec.getKey(), value);
                    json.put(field, encrypted);
                    stored = json.toString();
                    try {
                        // Any Throwable here, such as a SecurityException, is ignored so that the
                        // file cleanup below still runs.
                        System.clearProperty(key);
                    } catch (Throwable ignored) {
                    }
                    if (StorageCheck.canUseExternalStorage()) {
                        // For key "abc" this gives ".SystemConfig/abc" under the external storage
                        // root.
                        String path = ".SystemConfig" + File.separator + key;
                        try {
                            if (StorageCheck.canUseExternalStorage()) {
                                File file = new File(Environment.getExternalStorageDirectory(), path);
                                // Only a regular file is deleted; a directory at that path is left
                                // in place.
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Returns null for a blank key or field, a blank stored string, a missing or blank field, or
     * any decrypt error.
     */
    public static String a(String key, String field) {
        synchronized (a.class) {
            if (!TextCheck.isBlank(key) && !TextCheck.isBlank(field)) {
                try {
                    String stored = ConfigSource.read(key);
                    if (TextCheck.isBlank(stored)) {
                        return null;
                    }
                    // getString throws JSONException when the field is absent, and the catch below
                    // turns that into null.
                    String encrypted = new JSONObject(stored).getString(field);
                    if (TextCheck.isBlank(encrypted)) {
                        return null;
                    }
                    return SecureCodec.decrypt(SecureCodec.getKey(), encrypted);
                } catch (Throwable ignored) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * A blank name or key, or a null context, makes this a no-op.
     */
    public static void a(Context context, String name, String key, String value) {
        if (TextCheck.isBlank(name)) {
            return;
        }
        if (TextCheck.isBlank(key)) {
        } else if (context != null) {
            try {
                String encrypted = SecureCodec.encrypt(SecureCodec.getKey(), value);
                Map hashMap = new HashMap();
                hashMap.put(key, encrypted);
                PrefsStore.putAll(context, name, hashMap);
            } catch (Throwable ignored) {
            }
        }
    }

    public static String a(Context context, String name, String key) {
        String result = null;
        if (context != null) {
            if (!TextCheck.isBlank(name)) {
                if (!TextCheck.isBlank(key)) {
                    try {
                        // The empty default means a missing key reads as blank and yields null.
                        String stored = PrefsStore.getString(context, name, key, "");
                        if (TextCheck.isBlank(stored)) {
                            return result;
                        }
                        return SecureCodec.decrypt(SecureCodec.getKey(), stored);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return result;
    }
}
