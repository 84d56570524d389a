/*
 * ASN.1 output stream whose writeObject encodes a value onto this same stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Asn1Writer extends Asn1OutputStream {

    public Asn1Writer(OutputStream stream) {
        super(stream);
    }


    @Override
    public void writeObject(Object obj) throws IOException {
        // null is written as an ASN.1 NULL, and an Asn1Object encodes itself. A Sourced value is
        // first converted with toAsn1Object, and anything else throws IOException.
        if (obj == null) {
            writeNull();
        } else if (obj instanceof Asn1Object) {
            ((Asn1Object) obj).encode(this);
        } else if (obj instanceof Sourced) {
            ((Sourced) obj).toAsn1Object().encode(this);
        } else {
            throw new IOException("object not ASN1Encodable");
        }
    }
}
