/*
 * Hands every caller the same executor, a fixed pool with one thread per available processor but
 * never fewer than two.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for the file scans and cover loads. */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    /**
     * The pool is never shut down, so it lives as long as the process; on a single-core device
     * Math.max(2, 1) still gives two threads.
     */
    private final ExecutorService pool =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
