package unnamed;

import io.reactivex.Scheduler;

/** The obfuscated name of MainScheduler. */
public final class a5 {
    private a5() {
    }

    public static Scheduler a() {
        return MainScheduler.mainThread();
    }
}
