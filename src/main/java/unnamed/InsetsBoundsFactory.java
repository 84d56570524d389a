package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

public abstract class InsetsBoundsFactory {
    /**
     * 【辅助方法 - 创建边界】
     *
     * 创建一个新的 WindowInsetsAnimation.Bounds 对象，用于定义动画的下界和上界。
     *
     * @param lowerBound 下界 Insets
     * @param upperBound 上界 Insets
     * @return 新创建的 WindowInsetsAnimation.Bounds 实例
     */
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        // WindowInsetsAnimation.Bounds exists only from API level 30, so callers must check the
        // SDK level first.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
}
