package unnamed;

/** Receives the items of an Observable: the subscription first, then values, then an error or the end. */
public interface Observer<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
