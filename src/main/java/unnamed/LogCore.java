package unnamed;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The adapters Logs registers, and the printing and formatting it hands on to them.
 */
public final class LogCore {
    private static final List<DefaultLogAdapter> adapters = new CopyOnWriteArrayList<>();

    private LogCore() {
    }

    public static void addAdapter(DefaultLogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void print(String content) {
        for (DefaultLogAdapter adapter : adapters) {
            adapter.log(content);
        }
    }

    /**
     * The throwable's stack trace as text.
     */
    public static String format(ThrowableMessage message) {
        return Log.getStackTraceString(message.throwable);
    }
}
