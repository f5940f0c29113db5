/*
 * Confirms deletion of a route point: deletes its row, rebuilds the helper's id array without it,
 * renumbers the rows and asks the route activity to recompute distances.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;
import android.util.Log;

import com.beldario.appid1670.map_module.route.RouteMapActivity;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DeleteLongClickListener helper;

	DeleteConfirmListener(DeleteLongClickListener helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The row is deleted first, while the in-memory array still holds the id, which the loop
		// below uses as the key to leave out.
		helper.helper.removeFromRoute(helper.helper.stackIds[helper.position]);

		// Sized one smaller than the current stack, e.g. four ids become three, for the single
		// entry filtered out.
		String[] newIds = new String[helper.helper.stackIds.length - 1];

		int nCount = 0;

		for (int i = 0; i < helper.helper.stackIds.length; i++) {
			String sId = helper.helper.stackIds[i];

			Log.d("InfoWindowHelper", "i= " + i);
			Log.d("InfoWindowHelper", "value= " + sId);

			if (!sId.equals(helper.helper.stackIds[helper.position])) {
				Log.d("InfoWindowHelper", "new i= " + i);
				Log.d("InfoWindowHelper", "new value= " + sId);

				newIds[nCount] = sId;
				nCount++;
			}
		}

		// saveStackOrder writes my_order 0..n-1 from the new array and refreshes the map;
		// loadStackIds then rebuilds stackIds from the helper's stackData.
		helper.helper.stackIds = newIds;
		helper.helper.saveStackOrder(helper.view, helper.map);
		helper.helper.loadStackIds();

		((RouteMapActivity) helper.helper.activity).calculateDistances();

	}

}
