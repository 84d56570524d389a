package unnamed;

/**
 * Marker interface of BaseFloatPair.
 */
public interface Marker {
}
