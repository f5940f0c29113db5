/*
 * Negative-button handler of the delete confirmation dialog; it does nothing, so the dialog just
 * closes and the point stays in the route.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final DeleteLongClickListener helper;

	DeleteCancelListener(DeleteLongClickListener helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
