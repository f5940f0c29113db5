/*
 * Inherits the centred icon and the pressed oval background of BigCircleView unchanged.
 */
package com.beldario.appid1670.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small round button of the map screens; its size comes from the layout.
 */
public class SmallCircleView extends BigCircleView {

	public SmallCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
