package unnamed;

/** "login" after log-in, "exit" to close the purchase screen. */
public class ExitEvent {
    private final String key;

    public ExitEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
