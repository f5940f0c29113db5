/*
 * Lists downloadable routes from a JSON array and imports the one the user picks into the local
 * route database. Each row shows a route's title, description and day count. Its button leads,
 * through DownloadClickListener and possibly a confirmation dialog, to handleRouteResponse. The
 * import replaces this app's route days with one new day per entry of the route's points array and
 * clears old points. It then saves each day's points and closes DownloadRouteActivity when the
 * context is one.
 */
package com.beldario.appid1670.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Settings;

import java.util.HashMap;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DownloadRouteAdapter extends BaseAdapter {

    /**
     * Each element is expected to be a JSONObject with optional title, description and points
     * keys; getView and the import both cast it.
     */
    JSONArray routeList;
    Context context;
    o tracker;
    /**
     * Filled from Settings in the constructor; it scopes route rows whenever the route table's
     * version is above 1.
     */
    String appId = "";

    public DownloadRouteAdapter(Context context, JSONArray routes, o tracker) {
        this.context = context;
        this.routeList = routes;
        this.tracker = tracker;
        Settings settings = new Settings();
        appId = settings.getAppId(context);
    }

    /**
     * Called with a route's JSONObject. A null route does nothing beyond the tracker call, and a
     * missing points key leaves the database unchanged because replaceRoutes ignores null.
     */
    void handleRouteResponse(Object routeData) {
        tracker.a(ak.a("route activity", "download", "download press = " + context.getPackageName(), null).a());
        if (routeData != null) {
            JSONObject route = (JSONObject) routeData;
            String title = "";
            Object value = route.get("title");
            if (value != null) {
                title = value.toString();
            }
            String description = "";
            value = route.get("description");
            if (value != null) {
                description = value.toString();
            }
            JSONArray routesList;
            value = route.get("points");
            if (value != null) {
                // points holds one inner JSONArray per day, each listing that day's point objects.
                // For example, [[p1,p2],[p3]] becomes Day 1 with two points and Day 2 with one.
                routesList = (JSONArray) value;
            } else {
                routesList = null;
            }
            //clean db
            replaceRoutes(routesList);
        }
    }

    /**
     * Deletes before inserting so the new days replace the old ones rather than append. The point
     * delete below relies on the route rows already being gone.
     */
    private void replaceRoutes(JSONArray routesList) {
        if (routesList != null) {


            RouteTable myRoutes = new RouteTable(context);

            if (myRoutes.getVersion() > 1) {
                // Version 1 rows carry no app_id here, so every row is cleared instead of only
                // this app's.
                myRoutes.delete("app_id=?", new String[]{appId});
            } else {
                myRoutes.delete();
            }


            RoutePointsTable routePoints = new RoutePointsTable(context);
            // Guarded so delete never runs against a missing table. Above version 1 only the
            // points of the days just deleted go, so other apps' points stay.
            if (routePoints.isTableExists()) {
                if (myRoutes.getVersion() > 1) {
                    routePoints.delete("map_id NOT IN (SELECT id FROM " + myRoutes.getTableName() + ")", null);
                } else {
                    routePoints.delete();
                }
            }
            routePoints.closeDatabase();

            // one route row per day
            for(int i = 0; i < routesList.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("name", "Day " + (i+1));
                cv.put("type", "user");
                if (myRoutes.getVersion() > 1) {
                    cv.put("app_id", appId);
                }
                myRoutes.insert(cv);
            }

            myRoutes.closeDatabase();

            //save data to db
            saveRoutePoints(routesList);
        }
    }

    /**
     * Re-reads this app's route ids and pairs entry i of that result with day i of the JSON. If
     * the two counts differ, no points are imported and the screen stays open.
     */
    private void saveRoutePoints(JSONArray routesList) {
        RoutePointSaveHelper routePointSaveHelper = new RoutePointSaveHelper(context);
        RouteTable myRoutes = new RouteTable(context);

        SparseArray<HashMap<String, String>> routesListDb;
        if (myRoutes.getVersion() > 1) {
            routesListDb = myRoutes.select(
                    new String[]{"id"},
                    "app_id=?", new String[]{appId});
        } else {
            routesListDb = myRoutes.select(new String[]{"id"});
        }


        myRoutes.closeDatabase();
        if (routesListDb.size() != routesList.size()) {
            return;
        }

        for(int i = 0; i < routesList.size(); i++) {
            // Each point goes to RoutePointSaveHelper.importPoint as its JSON text together with
            // the day's row id. Null days and null points are skipped.
            String idRoute = routesListDb.get(i).get("id");
            Object aDay = routesList.get(i);

            if (aDay != null) {
                JSONArray day =  (JSONArray) aDay;

                for(int j = 0; j < day.size(); j++) {
                    Object point = day.get(j);
                    if (point != null) {
                        String jsonPoint = point.toString();
                        routePointSaveHelper.importPoint(jsonPoint, idRoute);
                    }
                }

            }
        }
        // The download screen closes only after every point has been saved; any other context
        // stays as it is.
        if (context instanceof DownloadRouteActivity) {
            ((DownloadRouteActivity)context).finish();
        }
    }

    @Override
    public int getCount() {
        // One row per route in the downloaded array.
        return routeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, and the views are looked up again whether the row
        // view is new or recycled.
        DownloadItemHolder holder =  new DownloadItemHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.route_download_item, parent, false);
        }
        holder.titleView = (TextView) convertView.findViewById(R.id.route_download_item_title);
        holder.descView = (TextView) convertView.findViewById(R.id.route_download_item_desc);
        holder.countView = (TextView) convertView.findViewById(R.id.route_download_item_count);
        holder.openButton = (Button) convertView.findViewById(R.id.route_download_item_open);
        holder.openButton.setBackgroundColor(new ColorsManager(context).getTitleColor());
        final Object routeData = routeList.get(position);
        // A null element leaves the row's texts as they were. The button is still wired, and
        // handleRouteResponse then ignores the null route.
        if (routeData != null) {
            final JSONObject route =  (JSONObject) routeData;
            Object value = route.get("title");
            if (value != null) {
                holder.titleView.setText(value.toString());
            } else {
                holder.titleView.setText("");
            }
            value = route.get("description");
            if (value != null) {
                holder.descView.setText(value.toString());
            } else {
                holder.descView.setText("");
            }
            value = route.get("points");
            if (value != null) {
                JSONArray points = (JSONArray) value;
                // The count is the number of day arrays; for example, points of [[a],[b,c]] shows
                // Total days: 2.
                holder.countView.setText("Total days: " + points.size());
            } else {
                holder.countView.setText("");
            }
        }


        // Each bind attaches a new listener carrying this position's element, so a click always
        // imports the route shown in this row.
        holder.openButton.setOnClickListener(new DownloadClickListener(this, routeData));

        return convertView;
    }
}
