/*
 * Hashes byte ranges fed through update; digest() returns the resulting bytes.
 */
package unnamed;

public interface DigestEngine {
    AlgorithmId getDigestAlgorithm();
    AlgorithmId getSignatureAlgorithm();
    void update(byte[] buf, int off, int len);
    byte[] digest();
}
