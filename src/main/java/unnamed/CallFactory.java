package unnamed;

/**
 * The call factory ApiFactory makes.
 */
public interface CallFactory {
}
