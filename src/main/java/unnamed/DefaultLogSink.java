package unnamed;

/**
 * The default LogSink of Logs.
 */
public class DefaultLogSink implements LogSink {
}
