package unnamed;

/** A running subscription of the project's Rx wrapper (see Observable): stop it, or ask whether it is stopped. */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
