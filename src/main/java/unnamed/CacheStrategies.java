package unnamed;

/**
 * Cache strategies of ApiFactory.
 */
public final class CacheStrategies {
    private CacheStrategies() {
    }

    public static class Default implements Components.CacheStrategy {
    }
}
