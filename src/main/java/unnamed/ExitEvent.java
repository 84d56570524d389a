package unnamed;

/** "login" after log-in, "exit" to close the purchase screen. */
public class ExitEvent {
    public String key;

    public ExitEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
