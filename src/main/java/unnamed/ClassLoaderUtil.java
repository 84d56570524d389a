package unnamed;

/**
 * Class loading for ClassLoadAction.
 */
public final class ClassLoaderUtil {
    private ClassLoaderUtil() {
    }

    /**
     * Loads className through loader (the system class loader when loader is null); null when the
     * class is not found.
     */
    public static Class<?> loadClass(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader != null ? loader : ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
