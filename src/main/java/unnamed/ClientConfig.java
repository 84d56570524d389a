/*
 * Holds one flag, set through a chained Builder and copied into a final field when build() runs.
 */
package unnamed;

/**
 * Client settings that ApiFactory builds.
 */
public final class ClientConfig {
    public final boolean enabled;

    private ClientConfig(Builder builder) {
        this.enabled = builder.enabled;
    }

    /**
     * enabled stays false unless setEnabled is called.
     */
    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
