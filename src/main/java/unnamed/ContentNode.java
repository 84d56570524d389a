package unnamed;

/**
 * The item a ChainNode holds.
 */
public interface ContentNode {
}
