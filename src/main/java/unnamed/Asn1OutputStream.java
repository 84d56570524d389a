package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A DER stream that writes objects; Asn1Writer says how each kind of object is written.
 */
public abstract class Asn1OutputStream extends TaggedWriter {

    public Asn1OutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes an ASN.1 NULL (tag 5, no contents).
     */
    public void writeNull() throws IOException {
        writeEncoded(5, new byte[0]);
    }

    public abstract void writeObject(Object obj) throws IOException;
}
