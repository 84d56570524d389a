package unnamed;

/**
 * The value ResultHandler.handle receives.
 */
public interface Node {
}
