package unnamed;

/** The obfuscated name of Observer, whose implementations take the subscription as a ct. */
public interface vh1<T> extends Observer<T> {
    void onSubscribe(ct d);

    @Override
    default void onSubscribe(Disposable d) {
        onSubscribe((ct) d);
    }
}
