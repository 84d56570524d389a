package unnamed;

/** The obfuscated name of ResultConsumer, kept as a subtype because classes implement it. */
public interface wk<T> extends ResultConsumer<T> {
}
