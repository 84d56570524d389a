/*
 * Node of a linked chain, giving its ContentNode item and the following node.
 */
package unnamed;

public interface ChainNode {
    ContentNode getItem();
    ChainNode next();
}
