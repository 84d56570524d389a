package unnamed;

/** The code that WeChat's sign-in hands back; the log-in exchanges it for the account. */
public class WxAuthEvent {
    private final String openId;

    public WxAuthEvent(String code) {
        this.openId = code;
    }

    public String getOpenId() {
        return openId;
    }
}
