package unnamed;

/**
 * The cipher the payment SDK's settings store (com.alipay.apmobilesecuritysdk.f.a) puts around
 * the values it keeps. Its code and key are hidden in the SDK, and none is written here: this
 * holds only the signatures the store calls, with bodies that do not encrypt or decode (values
 * pass through unchanged, the key is empty).
 */
public class SecureCodec {
    public static String getKey() {
        return "";
    }

    /** Returns value unchanged (no cipher, see the class comment). */
    public static String encrypt(String key, String value) {
        return value;
    }

    /** Returns value unchanged (no cipher, see the class comment). */
    public static String decrypt(String key, String value) {
        return value;
    }
}
