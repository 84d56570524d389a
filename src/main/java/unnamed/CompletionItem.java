package unnamed;

/**
 * The item an ItemFilter accepts or drops.
 */
public interface CompletionItem {
}
