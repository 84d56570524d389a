package unnamed;

/**
 * The printer Logs keeps in sPrinter.
 */
public interface Printer {
}
