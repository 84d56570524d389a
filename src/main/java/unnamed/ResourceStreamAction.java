/*
 * PrivilegedAction that opens a named resource as a stream, for running under
 * AccessController.doPrivileged.
 */
package unnamed;

import java.security.PrivilegedAction;

public final class ResourceStreamAction implements PrivilegedAction {
    public final ClassLoader loader;
    public final String resourceName;

    public ResourceStreamAction(ClassLoader aLoader, String aResourceName) {
        loader = aLoader;
        resourceName = aResourceName;
    }

    @Override
    public Object run() {
        // A null loader falls back to the system class loader. Either way, run returns null when
        // the resource is not found.
        if (loader != null) {
            return loader.getResourceAsStream(resourceName);
        } else {
            return ClassLoader.getSystemResourceAsStream(resourceName);
        }
    }
}
