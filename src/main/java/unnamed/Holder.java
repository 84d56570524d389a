package unnamed;

/**
 * The value a LazyValueHolder creates and caches.
 */
public interface Holder {
}
