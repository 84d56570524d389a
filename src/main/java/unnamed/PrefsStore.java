/*
 * Reads and writes string values in private preference files chosen by name, for the payment SDK's
 * settings store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Named preference files of the payment SDK's settings store (com.alipay.apmobilesecuritysdk.f.a). */
public class PrefsStore {
    public static String getString(Context context, String name, String key, String def) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putAll(Context context, String name, Map<?, ?> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<?, ?> e : values.entrySet()) {
            // Keys and values are turned into text with String.valueOf. A null value is passed to
            // putString as null, which Android treats as removing the key.
            editor.putString(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        // apply changes the in-memory copy at once and writes the file to disk in the background.
        editor.apply();
    }
}
