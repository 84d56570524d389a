/*
 * Attachment subtype whose single method receives a Node to handle.
 */
package unnamed;

public interface ResultHandler extends Attachment {
    void handle(Node node);
}
