/*
 * Wraps a class name and a loader so that loading runs as a PrivilegedAction, with run passing
 * both stored values to ClassLoaderUtil.loadClass.
 */
package unnamed;

import java.security.PrivilegedAction;

public final class ClassLoadAction implements PrivilegedAction {

    public final String className;

    public final ClassLoader loader;

    public ClassLoadAction(final String className, final ClassLoader loader) {
        this.className = className;
        this.loader = loader;
    }

    @Override
    public Object run() {
        return ClassLoaderUtil.loadClass(className, loader);
    }
}
