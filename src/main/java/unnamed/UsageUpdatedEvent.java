package unnamed;

/** Posted when a trial build has counted a use. */
public class UsageUpdatedEvent extends BaseEvent {
}
