/*
 * Slides a header layout up out of view when a list scrolls forward, and back down when it scrolls
 * backward. onScroll compares the first visible row with the last one seen, and the hidden flag
 * makes each change of direction start only one animation. Each slide runs a 200 ms translation,
 * then swaps the animation for a real top margin so the layout stays where it ended. The layout's
 * parameters must be RelativeLayout.LayoutParams.
 */
package com.beldario.appid1670.map_module;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ScrollSlideListener implements AbsListView.OnScrollListener {

	LinearLayout layout = null;
	final String logTag = "ListViewListener";
	int lastFirstVisibleItem = 0;
	/**
	 * True from the start of a hide until the next show.
	 */
	boolean hidden = false;

	public ScrollSlideListener(LinearLayout layout) {
		super();
		this.layout = layout;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideLayout() {
		// Moves the layout up by its own full height.
		Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		animate.setDuration(200);
		// Fill-after holds the layout at its end position until onAnimationEnd replaces the visual
		// offset with a margin.
		animate.setFillAfter(true);
		animate.setFillEnabled(true);

		layout.startAnimation(animate);

		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				layout.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();
				// A top margin of minus the height keeps the layout hidden after the animation is
				// cleared; for example, a 120 px layout gets a top margin of -120.
				params.setMargins(0, -layout.getHeight(), 0, 0);
				layout.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	public void showLayout() {
		// Starts from the hidden margin and moves down by one height, ending where a zero margin
		// puts it.
		Animation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		animate.setDuration(200);
		animate.setFillAfter(true);
		animate.setFillEnabled(true);

		layout.startAnimation(animate);

		animate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				layout.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				layout.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Restores the shown position at once, without animating; the hidden flag is not changed.
	 */
	public void resetLayoutMargins() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(params);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Moving from row 3 to row 5 hides the layout, and moving back to row 4 shows it. An
		// unchanged first row, as when scrolling within one row, does nothing.
		if (firstVisibleItem > lastFirstVisibleItem) {
			if (!hidden) {
				hidden = true;
				hideLayout();
			}
		} else if (firstVisibleItem < lastFirstVisibleItem) {
			if (hidden) {
				hidden = false;
				showLayout();
			}
		}

		lastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
