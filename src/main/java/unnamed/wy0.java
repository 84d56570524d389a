package unnamed;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * The MD5 digest of KeyStreamGenerator, handed on to BouncyCastle's MD5Digest.
 */
public class wy0 implements ds {
    private final MD5Digest digest = new MD5Digest();

    @Override
    public int b() {
        return digest.getDigestSize();
    }

    @Override
    public void c(byte[] in, int off, int len) {
        digest.update(in, off, len);
    }

    @Override
    public int a(byte[] out, int off) {
        return digest.doFinal(out, off);
    }

    @Override
    public void reset() {
        digest.reset();
    }
}
