package unnamed;

import java.io.IOException;

/**
 * A primitive ASN.1 object: encodes its own tag and contents, and compares by asn1Equals.
 */
public abstract class Asn1Primitive extends Asn1Object {

    public abstract void encodeTo(TaggedWriter out) throws IOException;

    public abstract boolean asn1Equals(Asn1Object o);

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        encodeTo(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asn1Object && asn1Equals((Asn1Object) o);
    }
}
