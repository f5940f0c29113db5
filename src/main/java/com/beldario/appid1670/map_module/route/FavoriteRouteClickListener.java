/*
 * Passes a tapped row's marker data to FavoriteRoutesAdapter.addPointToRoute. That method either
 * returns the point to the caller or shows the already-added dialog.
 */
package com.beldario.appid1670.map_module.route;

import android.view.View;

import java.util.HashMap;

class FavoriteRouteClickListener
        implements View.OnClickListener
{

    FavoriteRouteClickListener(FavoriteRoutesAdapter adapter, HashMap route)
    {
        this.adapter = adapter;
        this.route = route;
    }

    public void onClick(View view)
    {
        adapter.addPointToRoute(route);
    }

    final FavoriteRoutesAdapter adapter;
    final HashMap route;
}
