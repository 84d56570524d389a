/*
 * A movable image sticker: a ConstraintLayout holding an image, a delete icon, a rotate/scale
 * handle and a frame. bindViews must run first to find those children and wire the delete click
 * and handle touch, and showWithBounds must supply the bounds view before any drag, because
 * moveView clamps against it. Touches on the body drag the view from the origin saved at press,
 * and a short, nearly still tap on the image calls the content-click listener. Touches on the
 * handle rotate the view around a center computed at press and resize the image square from the
 * change in finger distance, kept between 200 and 800 px.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.yinleme.ysds.R;

import unnamed.LogUtil;

public class SubtitlesImageView
        extends ConstraintLayout
{

    public float startX; // view的起始X坐标
    public float startY; // View的起始Y坐标
    public float downRawX; // 手指按下时的RawX坐标，e.getRawX是相对于整个屏幕的坐标
    /**
     * Raw screen Y at press, paired with downRawX for drag offsets and the tap test.
     */
    public float downRawY;
    public ImageView imageView;
    public View boundsView;
    public View deleteView;
    public View frameView;
    public View rotateView;
    /**
     * Rotation at handle press; each move adds the swept angle to this rather than to the current
     * rotation.
     */
    public float initialRotation = 0;
    /**
     * Screen-space pivot for rotation and for the distance that drives scaling, fixed at handle
     * press.
     */
    public float centerX;
    public float centerY;
    public float initialX;
    public float initialY;
    public float initialWidth;
    public float initialHeight;
    /**
     * Set on handle press so the first scaleBy call after it returns without resizing.
     */
    public boolean ignoreNextScale;
    /**
     * Finger distance at the last applied scale, so each scaleFactor is relative to the previous
     * step and not to the press.
     */
    public float baseDistance;
    public float scaleFactor;
    public float touchStartX;
    public float touchStartY;
    /**
     * Image height and width in px, clamped to 200..800; only cropSize is written to the layout,
     * as both width and height.
     */
    public int cropSize, cropWidth;
    public OnActionListener closeListener;
    public OnActionListener contentClickListener;

    public SubtitlesImageView( Context context )
    {
        this( context, null );
    }

    public SubtitlesImageView( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public SubtitlesImageView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Edges are inclusive, so a point on the border counts as inside.
     */
    public static boolean isPointInRect( float x, float y, Rect rect )
    {
        return x >= rect.left && x <= rect.right
                && y >= rect.top && y <= rect.bottom;
    }

    /**
     * Passes this container and its image to closeListener; does nothing when no listener is set.
     */
    private void onDeleteClicked( View v )
    {
        if ( closeListener != null )
        {
            closeListener.onAction( SubtitlesImageView.this, imageView );
        }
    }

    /**
     * Returns true on every event so the handle keeps receiving the move and up events of its
     * gesture.
     */
    private boolean handleRotateTouch( View v, MotionEvent event )
    {
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:

                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                ignoreNextScale = true; // 忽略这一次点击的scale
                cropWidth = imageView.getWidth();
                cropSize = imageView.getHeight();
                initialX = getX();
                initialY = getY();
                initialWidth = getWidth();
                initialHeight = getHeight();
                initialRotation = getRotation();
                baseDistance = length( touchStartX - getPivotX(), touchStartY - getY() - (float) getHeight() * .5f );

                int[] locationFrame = new int[ 2 ];
                frameView.getLocationOnScreen( locationFrame );

                int[] locationIconDelete = new int[ 2 ];
                deleteView.getLocationOnScreen( locationIconDelete );

                int[] locationIconRotate = new int[ 2 ];
                rotateView.getLocationOnScreen( locationIconRotate );

                // Half the on-screen gap between the delete and rotate icons on each axis.
                float deletViewWidth = Math.abs( locationIconDelete[ 0 ] - locationIconRotate[ 0 ] ) * 0.5f;
                float deletViewHeight = Math.abs( locationIconDelete[ 1 ] - locationIconRotate[ 1 ] ) * 0.5f;

                // The center sits that half-gap from the frame's corner toward the rotate icon;
                // e.g. frame (100,200), delete (100,200), rotate (300,260) gives half-gaps 100 and
                // 30 and a center of (200,230).
                if ( locationFrame[ 0 ] < locationIconRotate[ 0 ] )
                {
                    centerX = locationFrame[ 0 ] + deletViewWidth;
                }
                else
                {
                    centerX = locationFrame[ 0 ] - deletViewWidth;
                }
                if ( locationFrame[ 1 ] < locationIconRotate[ 1 ] )
                {
                    centerY = locationFrame[ 1 ] + deletViewHeight;
                }
                else
                {
                    centerY = locationFrame[ 1 ] - deletViewHeight;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-center after a size change: with initial width 400 and width now 500, X moves
                // left by 50.
                setRotation( angleBetween( touchStartX, touchStartY, event.getRawX(), event.getRawY(), centerX, centerY ) + initialRotation );
                setX( initialX + ( initialWidth - (float) getWidth() ) * 0.5f );
                setY( initialY + ( initialHeight - (float) getHeight() ) * 0.5f );

                // Scales when the finger moves out by any amount or in by more than 1 px; e.g.
                // base 100 and f 120 give factor 1.2, turning cropSize 300 into 360.
                float f = length( event.getRawX() - centerX, event.getRawY() - centerY );
                scaleFactor = f / baseDistance;
                if ( f > baseDistance )
                {
                    scaleBy( scaleFactor );
                    baseDistance = f;
                }

                if ( f < baseDistance - 1.f )
                {
                    scaleBy( scaleFactor );
                    baseDistance = f;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clamps again on release and applies cropSize to both image dimensions, leaving a
                // square.
                if ( cropSize < 200 ) cropSize = 200;
                if ( cropSize > 800 ) cropSize = 800;

                if ( cropWidth < 200 ) cropWidth = 200;
                if ( cropWidth > 800 ) cropWidth = 800;

                ViewGroup.LayoutParams para = imageView.getLayoutParams();
                para.width = para.height = cropSize;
                imageView.setLayoutParams( para );
                break;
        }


        return true;
    }

    /**
     * Difference of the two atan2 angles around (pX,pY), in degrees; e.g. start offset (1,0) and
     * end offset (0,1) give 90, and since screen Y grows downward a positive angle turns
     * clockwise. Java's % keeps the sign, so the result stays within -360..360.
     */
    public final float angleBetween( float startTouchX, float startTouchY, float endTouchX, float endTouchY, float pX, float pY )
    {
        final float a1 = (float) Math.atan2( startTouchY - pY, startTouchX - pX );
        final float a2 = (float) Math.atan2( endTouchY - pY, endTouchX - pX );
        float angle = (float) Math.toDegrees( a2 - a1 );
        angle %= 360;
        return angle;
    }

    /**
     * moveView offsets the view by the finger's travel from this saved press point.
     */
    public final void saveTouchOrigin( MotionEvent e )
    {
        startX = getX();
        startY = getY();
        downRawX = e.getRawX();
        downRawY = e.getRawY();
    }

    /**
     * Must run after the children exist and before any touch, scale or showWithBounds call, since
     * those use these fields.
     */
    public void bindViews()
    {
        deleteView = findViewById( R.id.layout_tuodong_image_view_del );
        rotateView = findViewById( R.id.layout_tuodong_image_view_xuanzhuan );
        frameView = findViewById( R.id.layout_tuodong_image_view_frame );
        imageView = findViewById( R.id.layout_tuodong_image_view_add_tz );

        deleteView.setOnClickListener( v -> onDeleteClicked( v ) );
        setPullIconView( rotateView );
    }

    /**
     * Replaces any earlier touch listener on the icon.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setPullIconView( @NonNull View icon )
    {
        // 绑定拖动icon事件
        icon.setOnTouchListener( ( v, event ) -> handleRotateTouch( v, event ) );

    }

    /**
     * The bounds view set here is what moveView clamps against, so this must be called before the
     * view is dragged.
     */
    public void showWithBounds( Bitmap bitmap, View bounds )
    {
        this.boundsView = bounds;
        setVisibility( View.VISIBLE );
        imageView.setImageBitmap( bitmap );
    }

    public final float length( float x, float y )
    {
        return (float) Math.sqrt( x * x + y * y );
    }

    /**
     * The view follows the finger's travel from the press point, then both axes are clamped; e.g.
     * bounds width 1000 and view width 200 keep X between -100 and 900, so half the view may leave
     * either side.
     */
    public void moveView( MotionEvent e )
    {

        float left = startX + e.getRawX() - downRawX; // 移动后view相对于父容器左端的距离，手指的位移等于view的位移。
        if ( left < -( this.getWidth() / 2 ) )
        {
            // 水平方向拖出左边界后强制限定位置
            left = -( this.getWidth() / 2 );
        }

        left = Math.abs( left ) > boundsView.getWidth() - this.getWidth() / 2
                ? boundsView.getWidth() - this.getWidth() / 2
                : left;
        this.setX( left );

        float top = startY + e.getRawY() - downRawY;// 移动后view相对于父容器上端的距离
        if ( top < -( this.getHeight() / 2 ) )
        {
            // 垂直方向拖出上边界后强制限定位置
            top = -( this.getHeight() / 2 );
        }
        top = Math.abs( top ) > boundsView.getHeight() - this.getHeight() / 2
                ? boundsView.getHeight() - this.getHeight() / 2
                : top;
        this.setY( top );
    }

    /**
     * Multiplies both sizes by f, truncates them to int, and clamps them to 200..800.
     */
    public final void scaleBy( float f )
    {
        if ( ignoreNextScale )
        {
            ignoreNextScale = false;
            return;
        }

        ViewGroup.LayoutParams para = imageView.getLayoutParams();

        cropSize = (int) ( cropSize * f );
        cropWidth = (int) ( cropWidth * f );
        if ( cropSize < 200 ) cropSize = 200;
        if ( cropSize > 800 ) cropSize = 800;

        if ( cropWidth < 200 ) cropWidth = 200;
        if ( cropWidth > 800 ) cropWidth = 800;

        para.width = para.height = cropSize;
        imageView.setLayoutParams( para );

        LogUtil.debug( "f===" + f + "==/" + imageView.getWidth() + "/" + imageView.getHeight() );
    }

    /**
     * Always returns true, so this view consumes the whole gesture.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                saveTouchOrigin( event );
                break;
            case MotionEvent.ACTION_MOVE:
                moveView( event );
                break;
            case MotionEvent.ACTION_UP:
                Rect imageRect = new Rect();
                imageView.getGlobalVisibleRect( imageRect );
                // Counts as a tap only when held under 200 ms, moved under 10 px on each axis, and
                // released inside the image's visible rect.
                if ( event.getEventTime() - event.getDownTime() < 200
                        && Math.abs( event.getRawX() - downRawX ) < 10
                        && Math.abs( event.getRawY() - downRawY ) < 10
                        && isPointInRect( event.getRawX(), event.getRawY(), imageRect ) )
                {
                    if ( contentClickListener != null )
                    {
                        contentClickListener.onAction( SubtitlesImageView.this, imageView );
                    }
                }
            default:
                break;
        }
        return true;
    }

    public void setContentImage( Bitmap bitmap )
    {
        imageView.setImageBitmap( bitmap );
    }

    public void setOnCloseListener( OnActionListener closeListener )
    {
        this.closeListener = closeListener;
    }

    public void setOnContentClickListener( OnActionListener contentClickListener )
    {
        this.contentClickListener = contentClickListener;
    }

    /**
     * Receives the sticker container and its image view.
     */
    public interface OnActionListener
    {
        void onAction( SubtitlesImageView v, ImageView d );
    }

    public interface onDraggingListener
    {
        void onDragging( boolean isCut, ImageView textView_cut, com.example.yinleme.zhuanzhuandashi.widget.MyTuoDongImageView stickerView_cut );
    }
}
