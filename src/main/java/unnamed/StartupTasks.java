package unnamed;

/** Work the start screen leaves to the background: opens the preferences file so the first read on the main thread does not wait for the disk. */
public class StartupTasks {
    public static void run() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPrefs.getInstance().contains("token");
            }
        });
    }
}
