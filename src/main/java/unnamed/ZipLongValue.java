package unnamed;

/**
 * A four-byte zip value (signatures, markers) as ZipOutputBase declares them.
 */
public final class ZipLongValue {
    public final long value;

    public ZipLongValue(long value) {
        this.value = value;
    }
}
