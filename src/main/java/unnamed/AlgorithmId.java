package unnamed;

/**
 * The algorithm a DigestEngine reports for its digest and its signature.
 */
public interface AlgorithmId {
}
