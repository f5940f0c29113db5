/*
 * Pages through the points of one route: loadData reads all route-point columns from
 * RoutePointsTable for rows whose map_id equals the intent's map_id extra, then closes the table.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1670.database.RoutePointsTable;

import java.util.HashMap;

/**
 * 
 * This class implements tabs for selected route points
 */
public class RouteContactActivity extends ContactPageActivity {

    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        RoutePointsTable table = new RoutePointsTable(this);
        SparseArray<HashMap<String, String>> data = table.select(
                RoutePointsTable.allRoutePointColumns, "map_id=?", new String[]
                 { mapId });
        table.closeDatabase();

        return data;
    }

    @Override
    public void setActionBarTitle() {
    }
}
