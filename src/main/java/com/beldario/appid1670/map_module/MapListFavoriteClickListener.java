/*
 * Handles clicks on a favorite star in the map list. Each click passes "loads" to easyTracker,
 * then branches on the status from FavoriteHelper. A favorite opens the delete confirmation, a
 * place not stored yet is inserted, and a stored non-favorite is flagged again. After an insert or
 * flag, the star and count circles refresh at once. After a confirmed delete,
 * MapListDeleteConfirmListener does the same.
 */
package com.beldario.appid1670.map_module;

import android.view.View;
import android.widget.ImageView;

import com.google.b.a.a.ak;

import java.util.HashMap;

class MapListFavoriteClickListener implements View.OnClickListener {

    final FavoriteHelper helper;
    final String server_id;
    final ImageView favoriteButton;
    final HashMap place;
    final CircleView circleText;
    final CircleSmallView circle;
    final boolean defaultAnimate;


    MapListFavoriteClickListener(FavoriteHelper helper, String server_id, HashMap place, ImageView favoriteButton, CircleView circleText, CircleSmallView circle, boolean defaultAnimate) {
        this.helper = helper;
        this.server_id = server_id;
        this.place = place;
        this.favoriteButton = favoriteButton;
        this.circleText = circleText;
        this.circle = circle;
        this.defaultAnimate = defaultAnimate;
    }

    @Override
    public void onClick(View v) {
        if (helper.activity != null) {
            helper.activity.easyTracker.a(ak.a("favorites", "map list", "loads", null).a());
        }
        // Read before any write, so the branch follows the state at the moment of the tap.
        int status = helper.getFavoriteStatus(server_id);
        if (status == 0) {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "map list", "delete press", null).a());
            }
            helper.showDeleteConfirmation(place, favoriteButton, circleText, circle, defaultAnimate);
        } else
        if (status == 2) {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "map list", "insert press", null).a());
            }
            helper.addFavorite(place);
            // Passing null for the direction button and map skips the map redraw.
            helper.updateFavoriteIcon(server_id, favoriteButton, null, null);
            // Runs after the write so the counter shows the new count. Reaching 1 can slide in the
            // small circle.
            helper.updateFavoriteCircle(circleText, circle, defaultAnimate);
        } else {
            if (helper.activity != null) {
                helper.activity.easyTracker.a(ak.a("favorites", "map list", "update press", null).a());
            }
            helper.updateFavorite(place);
            helper.updateFavoriteIcon(server_id, favoriteButton, null, null);
            helper.updateFavoriteCircle(circleText, circle, defaultAnimate);
        }
    }
}
