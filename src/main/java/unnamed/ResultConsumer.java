package unnamed;

/** A callback for one value of an Observable (doOnNext, doOnError, subscribe). */
public interface ResultConsumer<T> extends io.reactivex.functions.Consumer<T> {
    @Override
    void accept(T t);
}
