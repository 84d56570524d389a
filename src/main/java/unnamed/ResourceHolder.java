package unnamed;

/**
 * Contract taken on by AbstractBaseMarker; that fragment uses no member of it.
 */
public interface ResourceHolder {
}
