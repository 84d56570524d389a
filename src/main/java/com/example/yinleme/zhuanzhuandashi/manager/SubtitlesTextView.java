/*
 * Touch state lives in public fields. On a press, onTouchEvent records the view's start position
 * and the raw finger point, and moveView reads them on each move. The rotate handle has its own
 * listener: on its press it records the centre, rotation, text size and finger distance, and each
 * move is worked out from those. The handle consumes its own events, so a body drag and a handle
 * drag never share one gesture. showWithBounds needs bindViews first, since textView is null until
 * then, and hideControls strips the frame and the handles before a capture.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongView;

/**
 * Text twin of SubtitlesImageView: a framed TextView with a delete handle (top left) and a rotate/scale handle
 * (bottom right). Dragging the body moves it within the bounds view, dragging the handle turns it round its centre and
 * scales the text with the finger's distance, a tap on the text goes to the content listener and the delete handle to
 * the close listener. Call bindViews and showWithBounds before any touch arrives.
 */
public class SubtitlesTextView extends FrameLayout {

    /**
     * View position (getX/getY) and raw finger point taken at the body's press; moveView adds the
     * finger's travel since then to the start position.
     */
    public float startX;
    public float startY;
    public float downRawX;
    public float downRawY;
    public TextView textView;
    public View boundsView;
    public View deleteView;
    public View frameView;
    public ImageView rotateView;
    /**
     * Snapshot taken at the handle's press. Each move is computed against this snapshot, not
     * against the last move, so small errors do not add up over a drag.
     */
    public float initialRotation;
    public float centerX;
    public float centerY;
    public float touchStartX;
    public float touchStartY;
    /**
     * The finger's distance from the centre at the press. It is 0 only when the press lands
     * exactly on the centre, and then scaling is skipped for that drag.
     */
    public float baseDistance;
    public float initialTextSize;
    public OnActionListener closeListener;
    public OnActionListener contentClickListener;
    public onDraggingListener draggingListener;
    /**
     * Passed back unchanged with every dragging notice, so the listener knows which sticker is
     * being turned.
     */
    public MyTuoDongView owner;

    public SubtitlesTextView(Context context) {
        this(context, null);
    }

    public SubtitlesTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitlesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Converts dp to px and truncates; for example, at density 3, dp(20) gives 60.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private GradientDrawable handleShape(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    /** Builds the frame, the text and the two handles, once. */
    public void bindViews() {
        // Makes bindViews safe to call twice: a second call returns before adding duplicate
        // children.
        if (textView != null) {
            return;
        }
        // Each handle is 20dp square, and the frame is inset by half of that on every side. A
        // handle pinned to a corner of this layout therefore has its centre exactly on the frame's
        // corner.
        int handle = dp(20);
        FrameLayout frame = new FrameLayout(getContext());
        GradientDrawable border = new GradientDrawable();
        // Dashed white border, 1dp thick, with dashes 4dp long and gaps 3dp long.
        border.setStroke(dp(1), Color.WHITE, dp(4), dp(3));
        frame.setBackground(border);
        LayoutParams frameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(frame, frameParams);
        frameView = frame;

        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // The starting size is 20sp; the rotate handle later rewrites the size in px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setPadding(dp(8), dp(4), dp(8), dp(4));
        frame.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView delete = new ImageView(getContext());
        delete.setImageDrawable(handleShape(Color.parseColor("#FF305C")));
        addView(delete, new LayoutParams(handle, handle, Gravity.TOP | Gravity.START));
        deleteView = delete;
        // The delete handle only notifies the listener. It does not hide or remove this view, so
        // the close listener must do that.
        deleteView.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onAction(SubtitlesTextView.this, textView);
            }
        });

        rotateView = new ImageView(getContext());
        rotateView.setImageDrawable(handleShape(Color.parseColor("#3A7AFE")));
        addView(rotateView, new LayoutParams(handle, handle, Gravity.BOTTOM | Gravity.END));
        // The rotate behaviour is attached through setPullIconView, which can also give the same
        // behaviour to any other view passed in.
        setPullIconView(rotateView);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setPullIconView(View icon) {
        // The listener returns handleRotateTouch's true for every event, so a press on the handle
        // never reaches this view's onTouchEvent.
        icon.setOnTouchListener((v, event) -> handleRotateTouch(event));
    }

    private boolean handleRotateTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Centre in screen coordinates: the parent's screen origin plus this view's x/y,
                // which include its translation, plus half its size. Raw event points are screen
                // coordinates too, so they can be compared directly.
                int[] location = new int[2];
                ((View) getParent()).getLocationOnScreen(location);
                // The centre stays put while the view turns, so it is the pivot for angle and distance.
                centerX = location[0] + getX() + getWidth() * 0.5f;
                centerY = location[1] + getY() + getHeight() * 0.5f;
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                initialRotation = getRotation();
                initialTextSize = textView.getTextSize();
                // Distance used as the 1.0 scale reference for the rest of the drag.
                baseDistance = length(touchStartX - centerX, touchStartY - centerY);
                // Tells the listener a handle drag has begun; the release or cancel below sends
                // the matching false.
                notifyDragging(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // New rotation is the start rotation plus the angle swept around the centre. With
                // y pointing down, a finger that starts level to the right (0°) and moves straight
                // below the centre (90°) turns the view 90° clockwise, the same way View rotation
                // turns.
                setRotation(initialRotation + angleBetween(touchStartX, touchStartY, event.getRawX(), event.getRawY(), centerX, centerY));
                // Skips scaling when baseDistance is 0, which would otherwise divide by zero.
                if (baseDistance > 0) {
                    // Scales the text by the ratio of distances. For example, starting at 60px
                    // with a base distance of 100px, a finger now 150px away gives 90px. The
                    // result is then held between dp(10) and dp(80) in px, which at density 3 is
                    // 30 to 240.
                    float size = initialTextSize * length(event.getRawX() - centerX, event.getRawY() - centerY) / baseDistance;
                    size = Math.max(dp(10), Math.min(dp(80), size));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both release and cancel end the drag notice, so the listener is never left
                // thinking a drag is still going on.
                notifyDragging(false);
                break;
        }
        // Consumes every action, including ones not listed above.
        return true;
    }

    private void notifyDragging(boolean dragging) {
        if (draggingListener != null) {
            draggingListener.onDragging(dragging, rotateView, owner);
        }
    }

    /** Signed angle in degrees swept from start to end around (pX, pY). */
    public final float angleBetween(float startX, float startY, float endX, float endY, float pX, float pY) {
        // Angle of each point around the pivot in radians, from -π to π, measured with y pointing
        // down.
        float a1 = (float) Math.atan2(startY - pY, startX - pX);
        float a2 = (float) Math.atan2(endY - pY, endX - pX);
        // The % 360 keeps the sign. Crossing the atan2 seam can give a large value: a start at
        // 170° and an end at -170° gives -340°, which turns the view the same way as +20°.
        return (float) Math.toDegrees(a2 - a1) % 360;
    }

    /**
     * Plain Euclidean length of the vector (x, y).
     */
    public final float length(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Keeps bounds for moveView's limits; textView must already exist, so bindViews comes first.
     */
    public void showWithBounds(String text, int color, View bounds) {
        this.boundsView = bounds;
        setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextColor(color);
    }

    /** Moves by the finger's travel, keeping at least half of the view inside the bounds view. */
    public void moveView(MotionEvent e) {
        // New position is the start position plus the finger's travel; for example, a start at x
        // 100 and a finger moved 30 right gives 130.
        float left = startX + e.getRawX() - downRawX;
        float top = startY + e.getRawY() - downRawY;
        if (boundsView != null) {
            // Keeps at least half the view inside the bounds' size. With width 200 and bounds
            // width 1000, left stays between -100 and 900. The limits use the unrotated width and
            // height.
            left = Math.max(-getWidth() / 2f, Math.min(boundsView.getWidth() - getWidth() / 2f, left));
            top = Math.max(-getHeight() / 2f, Math.min(boundsView.getHeight() - getHeight() / 2f, top));
        }
        setX(left);
        setY(top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot for moveView and for the tap test on release.
                startX = getX();
                startY = getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveView(event);
                break;
            case MotionEvent.ACTION_UP:
                // The text's visible rect in screen coordinates, matching the raw event point. A
                // tap on the frame's margin or a handle's area outside the text does not count.
                Rect textRect = new Rect();
                textView.getGlobalVisibleRect(textRect);
                // A tap: short, nearly still, and ending on the text.
                if (event.getEventTime() - event.getDownTime() < 200
                        && Math.abs(event.getRawX() - downRawX) < 10
                        && Math.abs(event.getRawY() - downRawY) < 10
                        && textRect.contains((int) event.getRawX(), (int) event.getRawY())
                        && contentClickListener != null) {
                    contentClickListener.onAction(this, textView);
                }
                break;
            default:
                break;
        }
        // Claims the whole gesture, so moves and the release keep coming to this view.
        return true;
    }

    /** Hides the frame and the handles, leaving the bare text (before a screenshot). */
    public void hideControls() {
        // Nothing to hide before bindViews. Removing the border and making the handles INVISIBLE,
        // not GONE, keeps their layout space, so the text does not shift when the controls vanish.
        if (frameView != null) {
            frameView.setBackground(null);
            deleteView.setVisibility(View.INVISIBLE);
            rotateView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnCloseListener(OnActionListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnContentClickListener(OnActionListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * The owner is stored alongside the listener and handed back with every notifyDragging call.
     */
    public void setOnDraggingListener(onDraggingListener listener, MyTuoDongView owner) {
        this.draggingListener = listener;
        this.owner = owner;
    }

    public interface OnActionListener {
        void onAction(SubtitlesTextView v, TextView t);
    }

    public interface onDraggingListener {
        /**
         * isCut is true on the handle's press and false on its release or cancel; the handle and
         * the owner given to setOnDraggingListener are passed along.
         */
        void onDragging(boolean isCut, ImageView textView_cut, MyTuoDongView stickerView_cut);
    }
}
