package unnamed;

/** Posted by the feedback screen's add tile: pick an image to attach. */
public class AddImageEvent extends BaseEvent {
}
