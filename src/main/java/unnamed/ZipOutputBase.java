/*
 * Base for ZIP writers, holding zero padding bytes and record signatures for headers, descriptors
 * and the central directory.
 */
package unnamed;

import java.io.FilterOutputStream;

public abstract class ZipOutputBase extends FilterOutputStream {
    public static final byte[] ZERO_SHORT = {0, 0};
    public static final byte[] ZERO_WORD = {0, 0, 0, 0};

    public static final ZipLongValue LOCAL_FILE_HEADER_SIG = new ZipLongValue(0x04034B50L);
    public static final ZipLongValue DATA_DESCRIPTOR_SIG = new ZipLongValue(0x08074B50L);
    public static final ZipLongValue CENTRAL_FILE_HEADER_SIG = new ZipLongValue(0x02014B50L);
    public static final ZipLongValue END_OF_CENTRAL_DIR_SIG = new ZipLongValue(0x06054B50L);

    public static final ZipLongValue ZIP_VERSION_MARKER = new ZipLongValue(0x2100L);


    /**
     * No underlying stream is given, so subclasses must assign out before any write, or
     * FilterOutputStream's writes throw NullPointerException.
     */
    protected ZipOutputBase() {
        super(null);
    }
}
