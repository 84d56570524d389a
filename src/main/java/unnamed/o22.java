package unnamed;

import io.reactivex.Scheduler;

/** The obfuscated name of IoScheduler. */
public final class o22 {
    private o22() {
    }

    public static Scheduler b() {
        return IoScheduler.io();
    }
}
