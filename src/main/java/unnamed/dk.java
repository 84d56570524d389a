package unnamed;

/** The obfuscated name of DisposableBag: a() adds, d() disposes what it holds. */
public class dk extends DisposableBag {
    public void a(Disposable d) {
        add(d);
    }

    public void d() {
        dispose();
    }
}
