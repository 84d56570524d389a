package unnamed;

/**
 * A message digest as KeyStreamGenerator drives it: b() the digest size, c(..) update,
 * a(..) finish into out at off (and reset), reset().
 */
public interface ds {
    int b();

    void c(byte[] in, int off, int len);

    int a(byte[] out, int off);

    void reset();
}
