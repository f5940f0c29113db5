/*
 * Long-press handler on a route point that asks for confirmation before deleting it; it carries
 * the position, map view and GoogleMap so the confirm listener can rewrite the order and refresh
 * the map.
 */
package com.beldario.appid1670.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.R;

class DeleteLongClickListener implements View.OnLongClickListener {

	final InfoWindowHelper helper;
	/**
	 * Index of the point in the helper's stackIds, taken from its my_order when the window was
	 * filled.
	 */
	final int position;
	final View view;
	final GoogleMap map;

	DeleteLongClickListener(InfoWindowHelper helper, int position,
			View view, GoogleMap map) {
		this.helper = helper;
		this.position = position;
		this.view = view;
		this.map = map;
	}

	// Удалить точку
	@Override
	public boolean onLongClick(View v) {
		// Запрос на подтверждение удаления
		AlertDialog.Builder alert = new AlertDialog.Builder(helper.activity);
		alert.setMessage(helper.activity.getString(R.string.default_delete) + "?");
		alert.setPositiveButton(helper.activity.getString(R.string.default_ok),
				new DeleteConfirmListener(this));
		alert.setNegativeButton(
				helper.activity.getString(R.string.default_cancel),
				new DeleteCancelListener(this));

		alert.show();
		// Returning true consumes the long press, so no ordinary click fires after it.
		return true;
	}
}
