/*
 * Static logging entry point that holds the default sink and printer and forwards formatting and
 * printing to LogCore.
 */
package unnamed;

/**
 * Log Util
 */
public abstract class Logs {
    public static LogSink sLogger = new DefaultLogSink();
    public static Printer sPrinter = new DefaultPrinter();

    static {
        // Runs once when the class is initialized, so DefaultLogAdapter is registered before the
        // first formatThrowable or print call.
        LogCore.addAdapter(new DefaultLogAdapter());
    }

    public static String formatThrowable(Throwable throwable) {
        return LogCore.format(new ThrowableMessage(throwable));
    }

    public static void print(String content) {
        LogCore.print(content);
    }
}
