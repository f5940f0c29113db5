/*
 * An ImageView that measures as a square: after the normal measure pass it copies its measured
 * width into its height, so each grid cell is as tall as its column is wide.
 */
package com.beldario.appid1670.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
