/*
 * Runs when a download row's open button is pressed. It checks whether route days already exist:
 * if so, it asks before they are replaced, and otherwise it imports the chosen route at once.
 * DownloadConfirmListener reads adapter and routeData back from this object.
 */
package com.beldario.appid1670.map_module.route;

import android.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RouteTable;

import java.util.HashMap;

class DownloadClickListener
        implements View.OnClickListener
{

    DownloadClickListener(DownloadRouteAdapter adapter, Object routeData)
    {
        this.adapter = adapter;
        this.routeData = routeData;
    }

    public void onClick(View view)
    {
        RouteTable routeTable = new RouteTable(adapter.context);
        // Created first so the select below never runs against a missing table.
        routeTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> routes;
        // Above version 1 rows carry an app_id, so only this app's days count here.
        if(routeTable.getVersion() > 1)
            routes = routeTable.select(new String[] {
                "id"
            }, "app_id=?", new String[] {
                adapter.appId
            });
        else
            routes = routeTable.select(new String[] {
                "id"
            });
        routeTable.closeDatabase();
        // Any existing day would be deleted by the import, hence the OK/cancel prompt before
        // handleRouteResponse.
        if(routes.size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(adapter.context.getString(R.string.your_route_will_deleted));
            builder.setPositiveButton("OK", new DownloadConfirmListener(this));
            builder.setNegativeButton(adapter.context.getString(R.string.default_cancel), new DownloadCancelListener(this));
            builder.show();
        } else
        {
            adapter.handleRouteResponse(routeData);
        }
    }

    final DownloadRouteAdapter adapter;
    final Object routeData;
}
