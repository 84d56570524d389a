package unnamed;

/**
 * The view holder a TouchController binds.
 */
public interface SwipeViewHolder {
}
