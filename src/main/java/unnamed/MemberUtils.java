package unnamed;

import android.app.Activity;

import com.example.yinleme.zhuanzhuandashi.App;

/** Whether the page limit for non-members applies to this user (not a member, App.payStatus "0"). */
public class MemberUtils {
    public static boolean isNotMember(Activity activity) {
        return DeviceFlags.isPageLimited(activity) && "0".equals(App.payStatus);
    }
}
