package unnamed;

import com.example.yinleme.ysds.R;

/** Drawable ids the screens pick for their splash, logo, permission dialogs and loading gif. */
public final class DrawableRes {
    /** App picture in the permission dialogs. */
    public static final int ABOUT = R.drawable.image_default;
    /** Splash background (also the privacy dialog background). */
    public static final int LAUNCH = R.drawable.my_user_bg_icon;
    /** Logo in the privacy dialog. */
    public static final int LOGO2 = R.drawable.image_default;
    /** Loading gif of the font download progress dialog. */
    public static final int instance = R.drawable.gif_loading6;
    public static final int permissionIcon = ABOUT;
    public static final int permissionImage = ABOUT;

    private DrawableRes() {
    }
}
