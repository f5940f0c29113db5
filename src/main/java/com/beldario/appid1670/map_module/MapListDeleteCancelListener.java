/*
 * Cancel handler for the map list's delete confirmation. Its click does nothing, leaving the
 * favorite and the counter unchanged.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;

class MapListDeleteCancelListener implements DialogInterface.OnClickListener {

    final FavoriteHelper helper;

    MapListDeleteCancelListener(FavoriteHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
