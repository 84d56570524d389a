package unnamed;

/**
 * An interface that specifies a way to extract a feature bit from the
 * flags bitfield.
 */
public interface FeatureFlag
{
    /**
     * 【辅助方法】
     *
     * @return whether this flag is enabled by default.
     */
    boolean enabledByDefault();

    /**
     * 【核心方法】
     *
     * @return bitmask to obtain flag value from the bitfield.
     */
    int getMask();
}
