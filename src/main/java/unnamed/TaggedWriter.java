package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes DER tag-length-value records.
 */
public class TaggedWriter extends FilterOutputStream {

    public TaggedWriter(OutputStream out) {
        super(out);
    }

    /**
     * Writes the tag, the definite length (short or long form), then the bytes.
     */
    public void writeEncoded(int tag, byte[] bytes) throws IOException {
        write(tag);
        int length = bytes.length;
        if (length > 127) {
            int size = 1;
            for (int v = length >>> 8; v != 0; v >>>= 8) {
                size++;
            }
            write(0x80 | size);
            for (int i = (size - 1) * 8; i >= 0; i -= 8) {
                write(length >> i);
            }
        } else {
            write(length);
        }
        write(bytes, 0, length);
    }
}
