/*
 * OK-button handler for the "already added to route" notice; it does nothing, so the dialog closes
 * and the activity stays open.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	final FavoriteAddClickListener helper;

	EmptyDialogClickListener(FavoriteAddClickListener helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
