/*
 * Confirm handler for the contact page's delete dialog. It removes the place through the parent's
 * FavoriteHelper and refreshes the button and map. It then hides the info window if one is open in
 * a BaseMapActivity.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;
import android.view.View;

class ContactDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ContactFavoriteClickListener parent;
    final View button;

    ContactDeleteConfirmListener(ContactFavoriteClickListener parent, View button) {
        this.parent = parent;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.helper.removeFavorite(parent.place);
        // button is the clicked view, while parent.button is the direction button that
        // updateFavoriteIcon checks for a MapView.
        parent.helper.updateFavoriteIcon(parent.server_id, button, parent.button, parent.googleMap);
        if (parent.helper.context instanceof BaseMapActivity) {
            BaseMapActivity activity = (BaseMapActivity) parent.helper.context;
            if (activity.infoWindowHelper != null) {
                activity.infoWindowHelper.hide();
            }
        }
    }
}
