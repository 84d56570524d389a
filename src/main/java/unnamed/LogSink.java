package unnamed;

/**
 * The logger Logs keeps in sLogger.
 */
public interface LogSink {
}
