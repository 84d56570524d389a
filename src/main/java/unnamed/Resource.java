package unnamed;

/**
 * Base type of BaseResource; that fragment uses nothing of it beyond the type.
 */
public abstract class Resource {
}
