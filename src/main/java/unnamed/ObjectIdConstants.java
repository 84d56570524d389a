/*
 * Shared object identifier constants for X.500 name attributes, digest and signature algorithms,
 * and PKIX access methods; the PKIX ones are built from their parent arcs.
 */
package unnamed;

public interface ObjectIdConstants {
    public static final ObjectIdentifier COMMON_NAME = new ObjectIdentifier("2.5.4.3");
    public static final ObjectIdentifier COUNTRY = new ObjectIdentifier("2.5.4.6");
    public static final ObjectIdentifier LOCALITY = new ObjectIdentifier("2.5.4.7");
    public static final ObjectIdentifier STATE = new ObjectIdentifier("2.5.4.8");
    public static final ObjectIdentifier ORGANIZATION = new ObjectIdentifier("2.5.4.10");
    public static final ObjectIdentifier ORGANIZATIONAL_UNIT = new ObjectIdentifier("2.5.4.11");
    public static final ObjectIdentifier TELEPHONE = new ObjectIdentifier("2.5.4.20");
    public static final ObjectIdentifier NAME = new ObjectIdentifier("2.5.4.41");

    public static final ObjectIdentifier SHA1 = new ObjectIdentifier("1.3.14.3.2.26");
    public static final ObjectIdentifier RIPEMD160 = new ObjectIdentifier("1.3.36.3.2.1");

    public static final ObjectIdentifier RSA_SIGNATURE_RIPEMD160 = new ObjectIdentifier("1.3.36.3.3.1.2");
    public static final ObjectIdentifier RSA = new ObjectIdentifier("2.5.8.1.1");

    public static final ObjectIdentifier PKIX = new ObjectIdentifier("1.3.6.1.5.5.7");
    /**
     * Built by string concatenation with PKIX's toString(), so these depend on that text being the
     * dotted arc; PKIX must stay declared above them, or the forward reference fails to compile.
     */
    public static final ObjectIdentifier PKIX_PE= new ObjectIdentifier(PKIX + ".1");
    public static final ObjectIdentifier PKIX_AD = new ObjectIdentifier(PKIX + ".48");

    public static final ObjectIdentifier CA_ISSUERS_ACCESS_METHOD = new ObjectIdentifier(PKIX_AD + ".2");
    public static final ObjectIdentifier OCSP_ACCESS_METHOD = new ObjectIdentifier(PKIX_AD + ".1");

    /**
     * These aliases refer to the same instances as the access-method constants, so they are equal
     * by reference too.
     */
    public static final ObjectIdentifier OCSP_ALIAS = OCSP_ACCESS_METHOD;
    public static final ObjectIdentifier CA_ISSUERS_ALIAS = CA_ISSUERS_ACCESS_METHOD;
}
