package com.beldario.appid1670.map_module;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Raises the circle by growing its bottom margin linearly from startMargin to startMargin +
 * maxOffset.
 */
class ShowCircleAnimation extends Animation {
    final int startMargin;
    final int maxOffset;
    final CircleSmallView circle;

    /**
     * Initialize the animation
     *
     * @param circle The view to move up
     * @param startMargin The bottom margin to start from
     * @param maxOffset The distance to add to the bottom margin
     */
    ShowCircleAnimation(CircleSmallView circle, int startMargin, int maxOffset) {
        this.circle = circle;
        this.startMargin = startMargin;
        this.maxOffset = maxOffset;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                circle.getLayoutParams();
        // For example, startMargin 20 and maxOffset 160 at time 0.5 give 20 + 80 = 100. Setting
        // the params again triggers a new layout.
        layoutParams.bottomMargin = startMargin + (int) (maxOffset * interpolatedTime);
        circle.setLayoutParams(layoutParams);
    }
}
