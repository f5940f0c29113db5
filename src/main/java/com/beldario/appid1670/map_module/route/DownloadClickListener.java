package com.beldario.appid1670.map_module.route;

import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RouteTable;

/**
 * Open button of an offered route. Warns before this app's existing route days get overwritten.
 */
class DownloadClickListener
        implements android.view.View.OnClickListener
{

    DownloadClickListener(DownloadRouteAdapter downloadrouteadapter, Object obj)
    {
        adapter = downloadrouteadapter;
        routeData = obj;
    }

    public void onClick(View view)
    {
        RouteTable routetable = new RouteTable(adapter.context);
        // Created first, so a first download doesn't query a missing table.
        routetable.createTableIfNotExists();
        SparseArray sparsearray;
        if(routetable.getVersion() > 1)
            sparsearray = routetable.select(new String[] {
                "id"
            }, "app_id=?", new String[] {
                adapter.appId
            });
        else
            sparsearray = routetable.select(new String[] {
                "id"
            });
        routetable.closeDatabase();
        // The import runs directly only when this app has no route days yet. Otherwise the user
        // must confirm.
        if(sparsearray.size() > 0)
        {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(adapter.context);
            builder.setMessage(adapter.context.getString(R.string.your_route_will_deleted));
            builder.setPositiveButton("OK", new DownloadConfirmListener(this));
            builder.setNegativeButton(adapter.context.getString(R.string.default_cancel), new DownloadCancelListener(this));
            builder.show();
            return;
        } else
        {
            adapter.handleRouteResponse(routeData);
            return;
        }
    }

    final DownloadRouteAdapter adapter;
    final Object routeData;
}
