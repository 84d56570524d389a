package unnamed;

/**
 * ApiFactory's default CallFactory.
 */
public class DefaultCallFactory implements CallFactory {
}
