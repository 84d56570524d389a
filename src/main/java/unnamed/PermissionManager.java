package unnamed;

/**
 * Holds the permission request in progress (its request code, 0 for none): set when
 * CommonUtils.requestPermissions asks, cleared by reset() once the screen has handled the answer
 * or closed its permission dialog.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    private volatile int pendingCode;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    void request(int code) {
        pendingCode = code;
    }

    public void reset() {
        pendingCode = 0;
    }
}
