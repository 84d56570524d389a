package unnamed;

/** Blank-text tests of the payment SDK's settings store (com.alipay.apmobilesecuritysdk.f.a). */
public class TextCheck {
    /** null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
