package unnamed;

/** Posted after log-out or account deletion. */
public class LogoutEvent extends BaseEvent {
}
