package unnamed;

import android.content.res.Resources;

public class ScreenUtil {
    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
