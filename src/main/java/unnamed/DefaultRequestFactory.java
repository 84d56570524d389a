package unnamed;

/**
 * ApiFactory's default request factory.
 */
public class DefaultRequestFactory implements Components.RequestFactory {
}
