/*
 * An ImageView with its icon centred and clicks enabled, so it passes through the pressed state.
 * setPressedBackground gives it an oval background of the given colour that turns LightBlue while
 * pressed.
 */
package com.beldario.appid1670.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.beldario.appid1670.R;

/**
 * A round button showing an icon on a circle of the given colour, LightBlue while pressed.
 */
public class BigCircleView extends ImageView {

	public BigCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER);
		setClickable(true);
	}

	public void setPressedBackground(int color) {
		// Order matters here. A StateListDrawable uses the first entry that matches, and WILD_CARD
		// matches every state, so the pressed entry must be added first.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[]{android.R.attr.state_pressed}, circle(getResources().getColor(R.color.LightBlue)));
		states.addState(StateSet.WILD_CARD, circle(color));
		setBackgroundDrawable(states);
	}

	/**
	 * Builds a new drawable on every call, so the two states never share one GradientDrawable.
	 */
	private static GradientDrawable circle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		return circle;
	}
}
