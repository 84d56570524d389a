/*
 * Each operator wraps the result of the same RxJava operator in a new instance and shares no
 * mutable state. Values are boxed when they enter the stream (interval, onErrorReturn) and unboxed
 * only where they reach a consumer or observer. Every subscription comes back as a Handle around
 * RxJava's own Disposable.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The project's Rx stream: a wrapper of an RxJava 2 Observable with the operators the app uses.
 * Values travel in a holder, so a null (for example from an onErrorReturn fallback) reaches
 * doOnNext as null instead of ending the stream with an error as plain RxJava 2 would.
 */
public final class Observable<T> {
    /**
     * A private sentinel that stands for null inside the stream. Values are compared with it by
     * identity, so no real value can be taken for it.
     */
    private static final Object NULL = new Object();

    private final io.reactivex.Observable<Object> source;

    /**
     * Package-private: code outside the package builds a stream only through the static factories.
     */
    Observable(io.reactivex.Observable<Object> source) {
        this.source = source;
    }

    static Object box(Object value) {
        return value == null ? NULL : value;
    }

    @SuppressWarnings("unchecked")
    static <T> T unbox(Object value) {
        return value == NULL ? null : (T) value;
    }

    public static Observable<Long> interval(long period, TimeUnit unit) {
        // Boxes each tick so that every stream carries Object values of the same form.
        return new Observable<>(io.reactivex.Observable.interval(period, unit).map(Observable::box));
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(source.subscribeOn(scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler));
    }

    public Observable<T> onErrorReturn(Function<? super Throwable, ? extends T> fallback) {
        // The fallback's result is boxed, so a fallback that returns null emits the sentinel.
        // Without the box, RxJava would reject the null.
        return new Observable<>(source.onErrorReturn(e -> box(fallback.apply(e))));
    }

    public Observable<T> doOnNext(Consumer<? super T> consumer) {
        // Unboxes before the consumer runs, so a sentinel arrives there as null.
        return new Observable<>(source.doOnNext(v -> consumer.accept(Observable.<T>unbox(v))));
    }

    public Observable<T> doOnError(Consumer<? super Throwable> consumer) {
        // Errors are not boxed and are passed on unchanged.
        return new Observable<>(source.doOnError(consumer));
    }

    public Disposable subscribe() {
        // With no error callback, RxJava hands an error to its global error handler (see
        // RxPlugins).
        return new Handle(source.subscribe());
    }

    public Disposable subscribe(Consumer<? super T> onNext) {
        return new Handle(source.subscribe(v -> onNext.accept(Observable.<T>unbox(v))));
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new Handle(source.subscribe(v -> onNext.accept(Observable.<T>unbox(v)), onError));
    }

    /**
     * Adapts the project's Observer to RxJava's: it unboxes each value and wraps the subscription.
     */
    public void subscribe(Observer<? super T> observer) {
        source.subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                observer.onSubscribe(new Handle(d));
            }

            @Override
            public void onNext(Object v) {
                observer.onNext(Observable.<T>unbox(v));
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                observer.onComplete();
            }
        });
    }

    /** A subscription of the wrapped RxJava stream. */
    private static final class Handle implements Disposable {
        private final io.reactivex.disposables.Disposable d;

        Handle(io.reactivex.disposables.Disposable d) {
            this.d = d;
        }

        @Override
        public void dispose() {
            d.dispose();
        }

        @Override
        public boolean isDisposed() {
            return d.isDisposed();
        }
    }
}
