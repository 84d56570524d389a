package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The object identifier of ObjectIdConstants: BouncyCastle's, built from its dotted form.
 */
public class ObjectIdentifier extends ASN1ObjectIdentifier {
    public ObjectIdentifier(String identifier) {
        super(identifier);
    }
}
