package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Holds subscriptions so that they can be stopped together; it stays usable after dispose(). */
public class DisposableBag {
    private final List<Disposable> items = new ArrayList<>();

    public synchronized void add(Disposable d) {
        if (d != null) items.add(d);
    }

    public synchronized void dispose() {
        for (Disposable d : items) d.dispose();
        items.clear();
    }
}
