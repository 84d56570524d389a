package unnamed;

/**
 * The delegate a TouchController is given.
 */
public interface SwipeControllerDelegate {
}
