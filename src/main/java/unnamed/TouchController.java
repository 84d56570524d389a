/*
 * Contract for a swipe controller: it binds to a view holder and two views, takes scroll and touch
 * events, reports swipe state, builds animator listeners per direction and can be disabled.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public interface TouchController {
    boolean canSwipe();

    void bindView(SwipeViewHolder viewHolder, View onBoardSessionBubbleView, View nativeAdView);

    void onScroll(int scrollY, int i, int oldScrollY);

    void setDelegate(SwipeControllerDelegate cardSwipeControllerDelegate);

    void handleTouch(MotionEvent event);

    ValueAnimator.AnimatorUpdateListener createUpdateListener(int direction);

    boolean isSwiping();

    View getView();

    View getTopView();

    void setEnabled(boolean enabled);
}
