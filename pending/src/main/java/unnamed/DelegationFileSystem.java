/*
 * Abstract Hadoop FileSystem that a DelegationTokenRenewer can renew and that can issue
 * key-provider tokens, holding a shared empty byte array, an unset retry policy and a token
 * selector built from getServiceName.
 */
package unnamed;

import org.apache.hadoop.crypto.key.KeyProviderTokenIssuer;
import org.apache.hadoop.fs.DelegationTokenRenewer;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.retry.RetryPolicy;
import org.apache.hadoop.security.token.TokenSelector;
import org.apache.hadoop.security.token.delegation.AbstractDelegationTokenSelector;

public abstract class DelegationFileSystem extends FileSystem implements DelegationTokenRenewer.Renewable,
        KeyProviderTokenIssuer
{
    public static final ky0 logger = my0.f(DelegationFileSystem.class);
    public static final byte[] EMPTY_BYTES = new byte[0];
    public RetryPolicy retryPolicy = null;
    // Selects delegation tokens of the kind returned by getServiceName()
    public TokenSelector tokenSelector =
            new AbstractDelegationTokenSelector(getServiceName()) {};

    /**
     * Called while the tokenSelector field initializer runs, so an override here executes before
     * any subclass fields are set.
     */
    public Text getServiceName()
    {
        return qh2.a;
    }
}
