package com.beldario.appid1670.map_module.route;

import android.view.View;

import java.util.HashMap;

/**
 * Row click that hands the row's property map to addPointToRoute for the duplicate check.
 */
class FavoriteRouteClickListener
        implements android.view.View.OnClickListener
{

    FavoriteRouteClickListener(FavoriteRoutesAdapter favoriterouteadapter, HashMap hashmap)
    {
        adapter = favoriterouteadapter;
        route = hashmap;
    }

    public void onClick(View view)
    {
        adapter.addPointToRoute(route);
    }

    final FavoriteRoutesAdapter adapter;
    final HashMap route;
}
