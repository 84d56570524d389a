package unnamed;

/**
 * The default Printer of Logs.
 */
public class DefaultPrinter implements Printer {
}
