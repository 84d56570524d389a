package unnamed;

/**
 * A throwable to be formatted by LogCore.
 */
public final class ThrowableMessage {
    public final Throwable throwable;

    public ThrowableMessage(Throwable throwable) {
        this.throwable = throwable;
    }
}
