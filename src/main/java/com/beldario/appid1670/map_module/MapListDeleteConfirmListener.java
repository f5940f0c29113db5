/*
 * Confirm handler for the map list's delete dialog. It removes the place, then refreshes the star
 * and the count circles. The removal must run first, because both refreshes read the tables it
 * changes.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

class MapListDeleteConfirmListener implements DialogInterface.OnClickListener {

    final FavoriteHelper helper;
    final HashMap place;
    final View button;
    final CircleView circleText;
    final CircleSmallView circle;
    final boolean defaultAnimate;


    MapListDeleteConfirmListener(FavoriteHelper helper, HashMap place, View button, CircleView circleText, CircleSmallView circle, boolean defaultAnimate) {
        this.helper = helper;
        this.place = place;
        this.button = button;
        this.circleText = circleText;
        this.circle = circle;
        this.defaultAnimate = defaultAnimate;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.removeFavorite(place);
        String server_id = (String) place.get("server_id");
        // Passing null for the direction button and map means no map is redrawn.
        helper.updateFavoriteIcon(server_id, button, null, null);
        helper.updateFavoriteCircle(circleText, circle, defaultAnimate);
    }
}
