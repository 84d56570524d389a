package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

/** Global Rx settings: where errors that no subscriber handles go. */
public final class RxPlugins {
    private RxPlugins() {
    }

    public static void setErrorConsumer(io.reactivex.functions.Consumer<? super Throwable> consumer) {
        RxJavaPlugins.setErrorHandler(consumer::accept);
    }
}
