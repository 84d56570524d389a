package unnamed;

/**
 * Super-interface of Attachable and ResultHandler; they use no member of it.
 */
public interface Attachment {
}
