/*
 * Builds a new Android WindowInsetsAnimation from a type mask, interpolator and duration, using a
 * constructor available from API level 30 onward.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationFactory {
    public static WindowInsetsAnimation createWindowInsetsAnimation(int typeMask, Interpolator interpolator, long duration) {
        var object = new WindowInsetsAnimation(typeMask, interpolator, duration);
        return object;
    }
}
