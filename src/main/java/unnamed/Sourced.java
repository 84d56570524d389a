package unnamed;

/**
 * Something that gives its ASN.1 object, which Asn1Writer then encodes.
 */
public interface Sourced {
    Asn1Object toAsn1Object();
}
