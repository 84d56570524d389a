package unnamed;

/**
 * Event of the list screens, posted on the default EventBus. Plain (after log-in) it asks the
 * screens to reload. With a type and an index it comes from the image-to-PDF list ("add" opens
 * the picker, "del" removes the image at index); with a position from the merge list (-1 opens
 * the picker, else the file at position is removed). Unset positions are past any list's end.
 */
public class MainEvent {
    private String type;
    private int index = Integer.MAX_VALUE;
    private int position = Integer.MAX_VALUE;

    public MainEvent() {
    }

    public MainEvent(String type, int index) {
        this.type = type;
        this.index = index;
    }

    public MainEvent(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }
}
