package unnamed;

import java.io.IOException;

/**
 * An ASN.1 object that encodes itself onto an Asn1OutputStream.
 */
public abstract class Asn1Object {
    public abstract void encode(Asn1OutputStream out) throws IOException;
}
