package unnamed;

/** A function from one value to another, as Observable.onErrorReturn takes it. */
public interface sd0<A, B> extends io.reactivex.functions.Function<A, B> {
    @Override
    B apply(A a);
}
