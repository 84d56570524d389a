package unnamed;

import android.util.Log;

/**
 * Writes what LogCore prints to the Android log.
 */
public class DefaultLogAdapter {
    public void log(String content) {
        Log.d("Logs", content);
    }
}
