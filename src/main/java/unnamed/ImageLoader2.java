package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Loads pictures into image views through Glide. The model is what Glide takes: a path or URL,
 * a File, a Drawable (file-type icons) or a drawable resource id; the placeholder shows while
 * loading and on failure.
 */
public class ImageLoader2 {

    public static void load(Object model, ImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        Glide.with(view).load(model).placeholder(placeholder).error(placeholder).into(view);
    }

    /** As {@link #load(Object, ImageView, int)}, cropped to fill with corners rounded by radius pixels. */
    public static void load(Object model, ImageView view, int placeholder, int radius) {
        if (view == null) {
            return;
        }
        Glide.with(view).load(model).placeholder(placeholder).error(placeholder)
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(view);
    }

    /** Plays an animated GIF resource (the loading and progress animations). */
    public static void loadGif(int res, ImageView view, Context context) {
        if (view == null) {
            return;
        }
        Glide.with(context == null ? view.getContext() : context).asGif().load(res).into(view);
    }
}
