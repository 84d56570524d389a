package unnamed;

import android.os.SystemClock;

/**
 * Remembers when the last SMS code was sent, so that the 60-second wait before the next one
 * survives closing and reopening the log-in dialog or screen.
 */
public class SmsCodeManager {
    public static final int WAIT_SECONDS = 60;
    private static final SmsCodeManager INSTANCE = new SmsCodeManager();
    private long sentAt;

    public static SmsCodeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startCountdown() {
        sentAt = SystemClock.elapsedRealtime();
    }

    /** Seconds left of the wait, 0 when none is pending. */
    public synchronized int getRemainingSeconds() {
        if (sentAt == 0) {
            return 0;
        }
        long left = WAIT_SECONDS - (SystemClock.elapsedRealtime() - sentAt) / 1000;
        if (left <= 0) {
            sentAt = 0;
            return 0;
        }
        return (int) left;
    }

    public synchronized void reset() {
        sentAt = 0;
    }
}
