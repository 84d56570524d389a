package unnamed;

/**
 * Super-interface of ClassSupplier; it uses no member of it.
 */
public interface TypedObject {
}
