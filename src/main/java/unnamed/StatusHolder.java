package unnamed;

/**
 * An object that reports its status as a byte.
 */
public interface StatusHolder
{
    /**
     * Java bytes are signed, so values above 127 read back negative.
     */
    byte getStatus();
}
