package com.beldario.appid1670.map_module;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * The mirror of ShowCircleAnimation. It lowers the bottom margin by maxOffset and then removes the
 * circle from the layout.
 */
class HideCircleAnimation extends Animation {
    final int startMargin;
    final int maxOffset;
    final CircleSmallView circle;

    /**
     * Initialize the animation
     *
     * @param circle The view to move down and hide at the end
     * @param startMargin The bottom margin to start from
     * @param maxOffset The distance to subtract from the bottom margin
     */
    HideCircleAnimation(CircleSmallView circle, int startMargin, int maxOffset) {
        this.circle = circle;
        this.startMargin = startMargin;
        this.maxOffset = maxOffset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                circle.getLayoutParams();
        // For example, startMargin 180 and maxOffset 160 at time 0.25 give 180 - 40 = 140.
        layoutParams.bottomMargin = startMargin - (int) (maxOffset * interpolatedTime);
        circle.setLayoutParams(layoutParams);

        // On the frame where the interpolated time is exactly 1, normally the last one, GONE also
        // frees the view's layout space.
        if (interpolatedTime == 1) {
            circle.setVisibility(View.GONE);
        }
    }
}
