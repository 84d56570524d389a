package unnamed;

/**
 * An ASN.1 string value.
 */
public interface Asn1Encodable {
    String getString();
}
