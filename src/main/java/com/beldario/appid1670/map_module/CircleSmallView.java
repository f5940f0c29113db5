/*
 * Shows an icon on a circular background inside a RelativeLayout, and can slide up into view or
 * slide down and vanish. Both slides start from the view's current bottom margin and move it by
 * the converted 80 dp over 500 ms. ShowCircleAnimation or HideCircleAnimation rewrites the layout
 * params on each frame. Every public method works through the icon, circleLayout or context field.
 */
package com.beldario.appid1670.map_module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;

public class CircleSmallView extends RelativeLayout {

    ImageView icon;
    /**
     * Gets the background and runs the animation, while each frame changes the outer view's layout
     * params, so the whole view moves.
     */
    RelativeLayout circleLayout;
    Context context;

    protected CircleSmallView() {
        super(null);
    }

    /**
     * The circle colour is blue when unset. The TypedArray is recycled once both values are read.
     */
    private void setAttrs(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray customAttrs = getContext().obtainStyledAttributes(attributeSet, R.styleable.CircleSmallView, 0, 0);
            setIcon(customAttrs.getDrawable(R.styleable.CircleSmallView_icon));
            setCircleBackGround(customAttrs.getColor(R.styleable.CircleSmallView_iconBackground, Color.BLUE));
            customAttrs.recycle();
        }
    }

    public void showCircleWithAnimate() {
        Log.d("CircleSmallView", "showCircleWithAnimate");
        setVisibility(View.VISIBLE);
        int maxOffset = (int) Helper.dipToPixels(context, 80);
        // Starts from the present margin, so a show from margin 20 with an offset of 160 ends at
        // 180. The cast assumes the parent is a RelativeLayout.
        int startMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).bottomMargin;
        Animation animation = new ShowCircleAnimation(this, startMargin, maxOffset);
        animation.setDuration(500);
        // Started on the inner circleLayout, but ShowCircleAnimation moves this outer view.
        circleLayout.startAnimation(animation);
    }

    public void hideCircleWithAnimate() {
        Log.d("CircleSmallView", "showCircleWithAnimate");
        // Made visible first so the slide-down can be drawn. HideCircleAnimation sets GONE itself
        // once interpolatedTime reaches 1.
        setVisibility(View.VISIBLE);
        int maxOffset = (int) Helper.dipToPixels(context, 80);
        // From margin 180 with an offset of 160, the view ends at margin 20 and is then hidden.
        int startMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).bottomMargin;
        Animation animation = new HideCircleAnimation(this, startMargin, maxOffset);
        animation.setDuration(500);
        circleLayout.startAnimation(animation);
    }

    public void setCircleBackGround(int color) {
        // mutate gives this view its own drawable state, so recolouring does not change other
        // users of R.drawable.circle.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (background != null) {
            background.setColor(color);
            // A second copy from the same constant state, mutated again, so setting the pressed
            // colour leaves the normal colour alone.
            GradientDrawable pressedDrawable = (GradientDrawable) background.getConstantState().newDrawable().mutate();
            pressedDrawable.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable states = new StateListDrawable();
            // The pressed entry goes in before WILD_CARD because StateListDrawable uses the first
            // matching entry. In reverse order the wildcard would always match and pressing would
            // show no change.
            states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            states.addState(StateSet.WILD_CARD, background);
            // setBackground exists only from Jelly Bean (API 16). Older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                circleLayout.setBackground(states);
            } else {
                circleLayout.setBackgroundDrawable(states);
            }
        }
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
