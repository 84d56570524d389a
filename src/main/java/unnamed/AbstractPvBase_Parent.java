package unnamed;

/**
 * Parent of AbstractPvBase; that fragment uses nothing of it beyond the type.
 */
public abstract class AbstractPvBase_Parent {
}
