/*
 * A LinearLayout that inflates R.layout.circle_view into itself and shows an icon and a text over
 * a circular background. The constructor inflates first, then finds the icon, text and circle
 * layout, and only then applies the XML attributes, because the setters write into those children.
 * Text can be changed with rotate animations, and vibrate plays another animation on the same
 * circle layout. The background colouring builds the same pressed and normal state list as
 * CircleSmallView.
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
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;

public class CircleView extends LinearLayout {

    ImageView icon;
    TextView circleText;
    RelativeLayout circleLayout;
    Context context;

    public CircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.circle_view, this, true);
        icon = (ImageView) findViewById(R.id.circle_view_icon);
        circleText = (TextView) findViewById(R.id.circle_view_text);
        circleLayout = (RelativeLayout) findViewById(R.id.circle_view_layout);
        // Must come after the three lookups, because setIcon, setCircleBackGround and
        // setCircleTextColor write into those child views.
        setAttrs(attributeSet);
    }

    private void playRotate180() {
        // A fresh animation is loaded on each call and started on circleLayout, which replaces any
        // animation already running there.
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_180);
        circleLayout.startAnimation(rotateAnim);
    }

    private void playRotate360() {
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center_point_360);
        circleLayout.startAnimation(rotateAnim);
    }

    /**
     * The circle colour is blue and the text colour white when unset. Recycle only after all three
     * are read.
     */
    private void setAttrs(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray customAttrs = getContext().obtainStyledAttributes(attributeSet, R.styleable.CircleView, 0, 0);
            setIcon(customAttrs.getDrawable(R.styleable.CircleView_icon));
            setCircleBackGround(customAttrs.getColor(R.styleable.CircleView_iconBackground, Color.BLUE));
            setCircleTextColor(customAttrs.getColor(R.styleable.CircleView_iconTextColor, Color.WHITE));
            customAttrs.recycle();

        }
    }

    public void vibrate() {
        // Shares circleLayout with the rotations, so starting it replaces a rotation in progress.
        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.vibrate);
        circleLayout.startAnimation(rotateAnim);
    }

    public void setCircleBackGround(int color) {
        // mutate keeps this recolouring from changing other users of R.drawable.circle.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(R.drawable.circle).mutate();
        if (background != null) {
            background.setColor(color);
            // A separate mutated copy, so the pressed colour does not overwrite the normal one.
            GradientDrawable pressedDrawable = (GradientDrawable) background.getConstantState().newDrawable().mutate();
            pressedDrawable.setColor(context.getResources().getColor(R.color.LightBlue));
            StateListDrawable states = new StateListDrawable();
            // Pressed must come before WILD_CARD, because StateListDrawable picks the first entry
            // that matches.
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

    public void setCircleText(String text) {
        circleText.setText(text);
    }

    public void setCircleTextColor(int color) {
        circleText.setTextColor(color);
    }

    public void setCircleTextWithAnimate(String text) {
        // Both rotations start within this one call, so the 360 animation replaces the 180 one on
        // circleLayout. The text changes at once, not when a rotation ends.
        playRotate180();
        circleText.setText(text);
        playRotate360();
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }
}
