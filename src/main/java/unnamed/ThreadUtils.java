/*
 * Holds a shared three-thread pool, a handler thread started on first use, and a SerialExecutor
 * that passes tasks one at a time to the pool. execute and SerialExecutor both submit to
 * sExecutor. post goes through getHandler, which creates and starts the handler thread on its
 * first call.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared background thread pool, serial executor and handler thread helpers.
 */
public abstract class ThreadUtils {
    public static final Executor sExecutor = createThreadPool();
    public static HandlerThread sHandlerThread;
    public static Handler sHandler;
    public static Object sLock = new Object();

    public static Handler getHandler() {
        if (sHandler == null) {
            // Checked again under the class lock, so only one handler thread is started even when
            // several threads call at once.
            synchronized (ThreadUtils.class) {
                if (sHandler == null) {
                    sHandlerThread = new HandlerThread("SDK_SUB");
                    sHandlerThread.start();
                    sHandler = new Handler(sHandlerThread.getLooper());
                }
            }
        }
        return sHandler;
    }

    public static void execute(Runnable runnable) {
        try {
            // A rejected task is dropped without any signal to the caller.
            sExecutor.execute(runnable);
        } catch (RejectedExecutionException ignore) {}
    }

    /**
     * Create executor for thread pool.
     */
    public static Executor createThreadPool() {
        // Core threads are allowed to time out, so every worker thread ends after 10 idle seconds.
        // Tasks wait in an unbounded queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,  new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Executor createSerialExecutor() {
        return new SerialExecutor();
    }

    /**
     * Runs submitted tasks one at a time on the shared thread pool.
     */
    public static class SerialExecutor implements Executor {
        /**
         * Queue of wrapped tasks still waiting. mActive holds the task last handed to the pool, or
         * null once the queue has run dry.
         */
        public final Queue mTasks = new LinkedList();
        public Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        public synchronized void scheduleNext() {
            // When poll returns null, mActive is set back to null, so the next execute starts its
            // task immediately.
            if ((mActive = (Runnable) mTasks.poll()) != null) {
                sExecutor.execute(mActive);
            }
        }
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
