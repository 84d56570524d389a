package unnamed;

import java.security.PrivateKey;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

/**
 * Helper for reading the enveloped content of a CMS recipient.
 *
 * @see org.bouncycastle.cms.RecipientInformation#getContent
 */
public abstract class EnvelopeDecryptor {

    /**
     * Decrypts the recipient's content with the given private key.
     *
     * @param recipient     the recipient information holding the content
     * @param rsaPrivateKey the recipient's private key
     * @param provider      the name of the JCA provider to use
     * @return the decrypted content
     */
    public static byte[] decryptContent(RecipientInformation recipient, PrivateKey rsaPrivateKey, String provider) throws CMSException {
        // Key transport: the private key unwraps the content-encryption key, which then decrypts
        // the content; provider must name a registered JCA provider.
        return recipient.getContent(new JceKeyTransEnvelopedRecipient(rsaPrivateKey).setProvider(provider));
    }
}
