package unnamed;

/** Posted after a successful log-in. */
public class LoginEvent extends BaseEvent {
}
