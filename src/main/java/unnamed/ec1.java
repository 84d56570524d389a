package unnamed;

import java.util.concurrent.TimeUnit;

/** The obfuscated name of Observable's timer. */
public final class ec1 {
    private ec1() {
    }

    public static Observable<Long> interval(long period, TimeUnit unit) {
        return Observable.interval(period, unit);
    }
}
