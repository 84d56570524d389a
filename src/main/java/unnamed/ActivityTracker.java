/*
 * Forwards screens to the shared ActivityStack through static calls; register on the instance does
 * the same as track. A screen stays in the stack until untrack is called for it.
 */
package unnamed;

import android.app.Activity;

/** Adds screens to and drops them from the {@link ActivityStack}. */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public static void track(Activity activity) {
        ActivityStack.getInstance().add(activity);
    }

    public static void untrack(Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }

    public void register(Activity activity) {
        track(activity);
    }
}
