/*
 * Handles clicks on the favorite button of the contact page. Each click passes "loads" to
 * easyTracker and then reads the place's status from FavoriteHelper. A favorite asks for
 * confirmation before it is removed, a place not stored yet is inserted, and a stored non-favorite
 * is flagged again. The last two refresh the button and map at once. ContactDeleteConfirmListener
 * reads these fields to finish a removal.
 */
package com.beldario.appid1670.map_module;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.b.a.a.ak;
import com.beldario.appid1670.R;

import java.util.HashMap;

class ContactFavoriteClickListener implements View.OnClickListener {
    final FavoriteHelper helper;
    final String server_id;
    final HashMap place;
    final View button;
    final GoogleMap googleMap;

    ContactFavoriteClickListener(FavoriteHelper helper, String server_id, HashMap place, View button, GoogleMap googleMap) {
        this.helper = helper;
        this.server_id = server_id;
        this.place = place;
        this.button = button;
        this.googleMap = googleMap;
    }
    @Override
    public void onClick(View view) {
        // helper.activity is null when the helper's context is not a SubActivity. The easyTracker
        // call is then skipped, but the click still works.
        if (helper.activity != null) {
            helper.activity.easyTracker.a(ak.a("favorites", "contact page", "loads", null).a());
        }
        int status = helper.getFavoriteStatus(server_id);
        // Status 0 means favorite and 2 means not stored, and any other value, in practice 1,
        // means stored but not a favorite.
        if (status == 0) {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "contact page", "delete press", null).a());
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(helper.context);
            builder.setMessage(helper.context.getString(R.string.default_are_you_sure));
            // The clicked view goes to the confirm listener so the same button is refreshed after
            // removal.
            builder.setPositiveButton(helper.context.getString(R.string.default_ok), new ContactDeleteConfirmListener(this, view));
            builder.setNegativeButton(helper.context.getString(R.string.default_cancel), new ContactDeleteCancelListener(this));
            builder.show();
        } else
        if (status == 2) {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "contact page", "insert press", null).a());
            }
            helper.addFavorite(place);
            helper.updateFavoriteIcon(server_id, view, button, googleMap);
        } else {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "contact page", "update press", null).a());
            }
            helper.updateFavorite(place);
            helper.updateFavoriteIcon(server_id, view, button, googleMap);
        }
    }
}
