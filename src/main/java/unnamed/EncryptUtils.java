package unnamed;

/** MD5 of a text as upper-case hex (file keys and task ids); "" for null. */
public class EncryptUtils {
    public static String encryptMD5ToString(String data) {
        return com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(data);
    }
}
