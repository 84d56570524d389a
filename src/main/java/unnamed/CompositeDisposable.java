package unnamed;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Once this container is disposed it stays disposed. Anything added after that is disposed at once
 * and is not stored.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    public List disposables;
    public volatile boolean disposed;

    /**
     * Adds a new {@link Disposable} to this {@code CompositeDisposable} if the
     * {@code CompositeDisposable} is not yet disposed. If the {@code CompositeDisposable}
     * is disposed, {@code add} will indicate this by returning {@code false}.
     *
     * @param disposable the Disposable to add
     * @return {@code true} if the disposable was added, {@code false} otherwise.
     */
    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        // The unlocked volatile read is a fast path. It is repeated under the lock because dispose
        // may run in between.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<Disposable>();
                        disposables = ds;
                    }
                    ds.add(disposable);
                    return true;
                }
            }
        }
        // This is reached only when the container is already disposed. The item is disposed here
        // so that it is not left open.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(final Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List list = disposables;
            // Removing an item does not dispose it; delete does that.
            if (list == null || !list.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean delete(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }


    /**
     * Dispose all contained disposables.
     * @param list
     */
    public void disposeAll(List list) {
        // Every item is disposed even if some of them throw. One failure is rethrown as-is or
        // wrapped, and several failures become one CompositeException.
        if (list == null) {
            return;
        }

        List<Throwable> errors = null;
        for (Disposable disposable : (List<Disposable>) list) {
            try {
                disposable.dispose();
            }
            catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        // volatile read, early termination
        if (disposed) {
            return;
        }
        List list;
        synchronized (this) {
            // read again, could have disposed in the meantime
            if (disposed) {
                return;
            }
            disposed = true;
            // replace list to avoid concurrent modification in disposeAll and shouldn't have new deletes/adds anyway since the object is disposed
            list = disposables;
            disposables = null;
        }

        // This runs outside the lock, on a list that has already been detached. Dispose callbacks
        // therefore cannot block add or remove.
        disposeAll(list);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

}
