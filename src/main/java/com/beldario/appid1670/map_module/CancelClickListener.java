/*
 * Closes the hosting map activity when the cancel button of the favorites-style info window is
 * tapped.
 */
package com.beldario.appid1670.map_module;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;

	CancelClickListener(InfoWindowHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View v) {
		helper.activity.finish();

	}

}
