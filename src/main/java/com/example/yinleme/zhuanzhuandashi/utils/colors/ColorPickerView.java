/*
 * The colour is kept as separate fields: hue (0–360), saturation and value (0–1), and alpha
 * (0–255). getColor rebuilds the int each time, and setColor splits an int back into the fields.
 * layoutAreas places the three rectangles from the view size, and onDraw paints gradients and
 * markers from the fields. A touch stays tied to the area it pressed, and each move goes through
 * pickAt until release, so a drag outside its rect pins to that rect's edge instead of switching
 * areas.
 */
package com.example.yinleme.zhuanzhuandashi.utils.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square, a hue bar on its right and, when shown, an alpha bar under it. A touch
 * in any of them changes the colour and reports it to the OnColorChangedListener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Which area the current gesture started in; AREA_NONE means no gesture is being handled.
     */
    private static final int AREA_NONE = 0, AREA_SV = 1, AREA_HUE = 2, AREA_ALPHA = 3;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /**
     * Defaults give opaque white: hue 0, saturation 0, value 1, alpha 255.
     */
    private float hue = 0f, sat = 0f, val = 1f;
    private int alpha = 0xff;
    private boolean alphaSliderVisible;
    /**
     * Set on the press and kept for the whole gesture.
     */
    private int touchArea = AREA_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        // Lays the areas out again at once, because the size may not change and onSizeChanged
        // would then not run. requestLayout lets onMeasure pick the new height.
        layoutAreas(getWidth(), getHeight());
        requestLayout();
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        // Rebuilt from the fields each time; for example, hue 0, saturation 1, value 1 and alpha
        // 255 give 0xFFFF0000.
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        // For a grey, black or white input, colorToHSV reports hue 0, so the hue marker moves to
        // the bottom of its bar.
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        val = hsv[2];
        // Only redraws; setColor does not call the listener.
        alpha = Color.alpha(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given width, or 260dp when the parent leaves it open.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (260 * density);
        }
        // bars is 30dp for the hue bar and its gap, plus 30dp when the alpha bar shows. At density
        // 1 with width 260 and no alpha bar, the height is 230 and the square is 230×230. With the
        // alpha bar, bars is 60, the height is 200+30=230, and the square is 230 wide by 200 tall
        // above a 10 gap and a 20 bar. Padding is not counted here.
        int bars = (int) ((30 + (alphaSliderVisible ? 30 : 0)) * density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : Math.max(0, width - bars) + (alphaSliderVisible ? bars / 2 : 0);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutAreas(w, h);
    }

    private void layoutAreas(int w, int h) {
        float gap = 10 * density;
        float bar = 20 * density;
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = w - getPaddingRight(), bottom = h - getPaddingBottom();
        float svBottom = alphaSliderVisible ? bottom - bar - gap : bottom;
        // Hue bar is 20dp wide at the right, as tall as the square, with a 10dp gap between them.
        hueRect.set(right - bar, top, right, svBottom);
        svRect.set(left, top, right - bar - gap, svBottom);
        // Always laid out, but only drawn and touchable while the alpha bar is visible.
        alphaRect.set(left, bottom - bar, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the square has a positive size.
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        // The current hue at full saturation and value; it is the colour of the square's top-right
        // corner.
        int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader satShader = new LinearGradient(svRect.left, svRect.top, svRect.right, svRect.top,
                Color.WHITE, pure, Shader.TileMode.CLAMP);
        Shader valShader = new LinearGradient(svRect.left, svRect.top, svRect.left, svRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // MULTIPLY of the vertical white-to-black gradient by the horizontal white-to-pure
        // gradient: the top row runs from white to the pure hue, and the bottom row is all black.
        // For example, the middle of the left edge is 50% grey.
        paint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, paint);

        // Seven stops from 360° down to 0° in steps of 60°, top to bottom. The bar is red at both
        // ends, matching pickAt, which maps the top to 360 and the bottom to 0.
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            hues[i] = Color.HSVToColor(new float[]{360f - i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
                hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        if (alphaSliderVisible) {
            // The current colour without alpha. The gradient runs from the same RGB at alpha 0 on
            // the left to alpha 255 on the right.
            int opaque = Color.HSVToColor(new float[]{hue, sat, val});
            paint.setShader(new LinearGradient(alphaRect.left, alphaRect.top, alphaRect.right, alphaRect.top,
                    opaque & 0x00ffffff, opaque | 0xff000000, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
            // Marker x for the current alpha; for example, alpha 128 on a 200px bar sits about
            // 100.4px from the left.
            float ax = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawRect(ax - 2 * density, alphaRect.top, ax + 2 * density, alphaRect.bottom, markPaint);
        }
        // Clears the shader so the next frame starts from a plain paint.
        paint.setShader(null);

        // The square's marker: saturation runs left to right, and value runs from 1 at the top to
        // 0 at the bottom.
        canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1f - val) * svRect.height(),
                6 * density, markPaint);
        // Hue runs from 360 at the top to 0 at the bottom; for example, hue 90 on a 200px bar sits
        // 150px down.
        float hy = hueRect.top + (1f - hue / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hy - 2 * density, hueRect.right, hy + 2 * density, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Areas are checked in order: square, then hue bar, then alpha bar. A press
                // elsewhere returns false, so the view gets no more events from that gesture.
                if (svRect.contains(x, y)) {
                    touchArea = AREA_SV;
                } else if (hueRect.contains(x, y)) {
                    touchArea = AREA_HUE;
                } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                    touchArea = AREA_ALPHA;
                } else {
                    touchArea = AREA_NONE;
                    return false;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a press picks as well
            case MotionEvent.ACTION_MOVE:
                // Move events from a gesture not started in an area are ignored.
                if (touchArea == AREA_NONE) {
                    return false;
                }
                pickAt(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the area so the next gesture starts fresh.
                touchArea = AREA_NONE;
                return true;
            default:
                // Other actions, such as extra pointers, get View's default handling.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Pins a fraction to [0, 1], so a drag past an edge stays at the end value.
     */
    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    private void pickAt(float x, float y) {
        if (touchArea == AREA_SV) {
            // For example, on a 200px-wide square, x 50 from the left gives saturation 0.25; a y
            // below the square gives value 0.
            sat = clamp((x - svRect.left) / svRect.width());
            val = 1f - clamp((y - svRect.top) / svRect.height());
        } else if (touchArea == AREA_HUE) {
            // Inverted so the top of the bar is 360 and the bottom is 0, matching the drawn
            // gradient.
            hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
        } else if (touchArea == AREA_ALPHA) {
            // Rounded to an int; for example, x three quarters of the way along gives 191.25, so
            // alpha becomes 191.
            alpha = Math.round(255 * clamp((x - alphaRect.left) / alphaRect.width()));
        }
        invalidate();
        // Reported on every pick, including the first press, with alpha included.
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }
}
