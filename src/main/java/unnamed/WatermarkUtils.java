package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Draws a watermark picture onto a copy of an image. */
public class WatermarkUtils {
    /**
     * A copy of src with mark drawn paddingRight/paddingBottom dp from its bottom-right corner;
     * src itself when either is missing.
     */
    public static Bitmap addWatermark(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingBottom) {
        if (src == null || mark == null) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float density = context.getResources().getDisplayMetrics().density;
        canvas.drawBitmap(mark, out.getWidth() - mark.getWidth() - paddingRight * density,
                out.getHeight() - mark.getHeight() - paddingBottom * density, null);
        return out;
    }
}
