package unnamed;

/**
 * ApiFactory's default retry policy.
 */
public class DefaultRetryPolicy implements Components.RetryPolicy {
}
