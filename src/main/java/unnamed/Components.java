/*
 * Groups the interfaces ApiFactory fills; only ConnectionFactory declares a method, which opens a
 * Connection for a URL.
 */
package unnamed;

import java.io.IOException;

/**
 * The parts ApiFactory makes.
 */
public interface Components {

    interface RequestFactory {
    }

    interface ConnectionFactory {
        Connection createConnection(String url) throws IOException;
    }

    interface RetryPolicy {
    }

    interface CacheStrategy {
    }
}
