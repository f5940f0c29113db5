/*
 * Fills its bounds as a plain rectangle painted in the given color.
 */
package com.beldario.appid1670.helper;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable{
	
	public RectDrawble (int color){

		Paint paint = getPaint();
		paint.setColor(color);

	}

}
