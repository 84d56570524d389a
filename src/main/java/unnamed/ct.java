package unnamed;

/** The obfuscated name of Disposable, kept as a subtype because Java fields and observers declare it. */
public interface ct extends Disposable {
}
