/*
 * Reads Android system properties by reflection on android.os.SystemProperties, whose class and
 * get method are looked up once in the static initializer. Every read returns the caller's default
 * when that lookup failed or the call throws.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class SystemPropertiesAccessor {

    public static Class systemPropertiesClass = null;
    public static Method getMethod = null;

    static {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String getPropertyOrDefault(String key, String defaultValue) {
        // A null or empty key returns the default without any reflective call.
        if (TextUtils.isEmpty(key))
            return defaultValue;
        return getSystemProperty(key, defaultValue);
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String getMethodResult = defaultValue;
        if (systemPropertiesClass != null && getMethod != null) {
            try {
                // get is static, so invoke ignores the class object passed as the receiver.
                getMethodResult = (String) getMethod.invoke(systemPropertiesClass, key, defaultValue);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return getMethodResult;
    }
}
