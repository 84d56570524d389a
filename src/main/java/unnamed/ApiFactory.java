/*
 * Supplies the default HTTP client components: request, connection and call factories, a client
 * config with enabled set, a retry policy and a cache strategy. Each overridable create or get
 * method forwards to a final new method, so every call builds a fresh instance. Subclasses can
 * therefore substitute a component while the defaults stay reachable.
 */
package unnamed;

public class ApiFactory {
    public Components.RequestFactory createRequestFactory() {
        return newDefaultRequestFactory();
    }

    /**
     * Returns the connection factory, a UrlConnectionWrapper.DefaultConnectionFactory.
     */
    public Components.ConnectionFactory createResponseFactory() {
        return newDefaultResponseFactory();
    }

    public CallFactory createCallFactory() {
        return newDefaultCallFactory();
    }

    public final Components.RequestFactory newDefaultRequestFactory() {
        return new DefaultRequestFactory();
    }

    public final Components.ConnectionFactory newDefaultResponseFactory() {
        return new UrlConnectionWrapper.DefaultConnectionFactory();
    }

    public final CallFactory newDefaultCallFactory() {
        return new DefaultCallFactory();
    }

    public final ClientConfig newClientConfig() {
        return new ClientConfig.Builder()
                .setEnabled(true)
                .build();
    }

    public final Components.RetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public final Components.CacheStrategy newCacheStrategy() {
        return new CacheStrategies.Default();
    }

    public ClientConfig getClientConfig() {
        return newClientConfig();
    }

    public Components.RetryPolicy getRetryPolicy() {
        return newRetryPolicy();
    }

    public Components.CacheStrategy getCacheStrategy() {
        return newCacheStrategy();
    }

    /**
     * Read from the CacheConfig singleton on every call; getVersion reports the same value unless
     * a subclass overrides it.
     */
    public final int getCacheVersion() {
        return CacheConfig.getInstance().version;
    }

    public int getVersion() {
        return getCacheVersion();
    }
}
