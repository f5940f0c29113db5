/*
 * Holds the six views of one favorite-route row; FavoriteRoutesAdapter.getView fills them in on
 * every bind.
 */
package com.beldario.appid1670.map_module.route;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteRouteHolder {

    FavoriteRouteHolder()
    {
    }

    TextView addButton;
    TextView distanceView;
    ImageView iconView;
    TextView routeNumberView;
    TextView titleView;
    TextView typeView;
}
