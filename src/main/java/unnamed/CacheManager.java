/*
 * Collects OkHttp settings in a nested Builder and freezes them into one OkHttpClient that the
 * finished object hands out. Each Builder call passes its value straight to OkHttp's own builder
 * and returns this, so calls chain; build() makes the client.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** The app's HTTP client setup: an OkHttp client with interceptors and timeouts. */
public final class CacheManager {
    /**
     * Made once in build(); client() returns this same instance on every call, so callers share
     * its connection pool.
     */
    private final OkHttpClient client;

    private CacheManager(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient client() {
        return client;
    }

    public static final class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /**
         * Interceptors run in the order they are added.
         */
        public Builder addInterceptor(Interceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public CacheManager build() {
            return new CacheManager(builder.build());
        }
    }
}
