package unnamed;

/** Event without data; BaseActivity receives every subclass (screens override baseEvent to act on one). */
public class BaseEvent {
}
