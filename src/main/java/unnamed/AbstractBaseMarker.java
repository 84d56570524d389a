/*
 * Abstract base for ResourceHolder implementations that adds no members of its own.
 */
package unnamed;

public abstract class AbstractBaseMarker implements ResourceHolder {
}
