/*
 * Derives key bytes by chaining MD5 digests and cutting the concatenated blocks to the requested
 * length. Each block hashes the inherited arrays a and b, and from the second block on, the
 * previous block is fed in first. initParameters passes the password and salt to the parent's c
 * with a count of 1.
 */
package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.params.KeyParameter;

public class KeyStreamGenerator extends uj1
{
    public Digest digest = new MD5Digest();

    // Concatenates digest blocks; every block after the first also hashes the previous block
    public final byte[] generateBytes(int length)
    {
        int digestSize = digest.getDigestSize();
        byte[] block = new byte[digestSize];
        byte[] output = new byte[length];
        int offset = 0;

        while (true)
        {
            digest.update(this.a, 0, this.a.length);
            digest.update(this.b, 0, this.b.length);
            digest.doFinal(block, 0);
            int count;
            // For a length of 20 with a 16-byte digest, the first pass copies 16 bytes and the
            // second pass copies the remaining 4.
            if (length > digestSize)
            {
                count = digestSize;
            }
            else
            {
                count = length;
            }
            System.arraycopy(block, 0, output, offset, count);
            offset += count;
            length -= count;
            if (length == 0)
            {
                break;
            }
            digest.reset();
            digest.update(block, 0, digestSize);
        }

        return output;
    }

    public CipherParameters generateKeyParameter(int keySize)
    {
        // Bits become bytes by integer division: 128 gives 16 bytes, and 130 also gives 16.
        int keyLength = keySize / 8;
        byte[] keyBytes = this.generateBytes(keyLength);
        return new KeyParameter(keyBytes, 0, keyLength);
    }

    public void initParameters(byte[] password, byte[] salt)
    {
        super.c(password, salt, 1);
    }
}
