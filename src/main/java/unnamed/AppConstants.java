package unnamed;

/** App-wide constants. */
public final class AppConstants {
    /** App picture, used as the thumbnail of a shared link; the same one as {@link DrawableRes#ABOUT}. */
    public static final int ABOUT = DrawableRes.ABOUT;

    private AppConstants() {
    }
}
