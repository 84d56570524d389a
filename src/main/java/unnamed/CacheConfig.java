package unnamed;

/**
 * The shared cache settings; ApiFactory reads their version.
 */
public final class CacheConfig {
    private static final CacheConfig INSTANCE = new CacheConfig();

    public int version;

    public static CacheConfig getInstance() {
        return INSTANCE;
    }
}
