package unnamed;

/**
 * Super-interface of OpenableSource; it uses no member of it.
 */
public interface Closable {
}
