package unnamed;

/** The log-in token that BaseActivity keeps in the preferences ("" when logged out). */
public class TokenUtils {
    public static String getToken() {
        return SharedPrefs.getInstance().getString("token");
    }
}
