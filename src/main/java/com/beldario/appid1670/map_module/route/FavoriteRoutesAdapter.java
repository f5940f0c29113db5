/*
 * Lists search-result markers so the user can pick one to add to a route. Each row shows the
 * marker's name, distance, icon and map name, plus which route day, if any, already holds a point
 * with the same server_id. Tapping a row goes through FavoriteRouteClickListener to
 * addPointToRoute. That method either returns the marker's coordinates and server_id to the
 * calling activity and finishes it, or warns that the point is already in a route. The map name is
 * looked up once in the constructor and shared by all rows.
 */
package com.beldario.appid1670.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.map_module.BaseMapActivity;
import com.beldario.appid1670.map_module.FavoriteHelper;
import com.beldario.appid1670.map_module.SearchResult;

import java.util.HashMap;
import java.util.Locale;

public class FavoriteRoutesAdapter extends BaseAdapter {
    Context context;
    /**
     * Each marker's data map supplies name, server_id, latitude, longitude, icon_url and map_id as
     * strings; distance is read from the marker itself.
     */
    SearchResult[] markers;
    o tracker;
    int titleColor;
    FavoriteHelper favoriteHelper;

    final String logTag = "MarkersAdapter";

    /**
     * Stays empty unless the first marker's map_id matches a row in the map list.
     */
    String mapName = "";
    String appId = "";

    public FavoriteRoutesAdapter(Context context, SearchResult[] markers, o tracker) {
        this.context = context;
        this.markers = markers;
        this.tracker = tracker;

        ColorsManager cm = new ColorsManager(this.context);
        titleColor = cm.getTitleColor();
        Settings settings = new Settings();
        appId = settings.getAppId(this.context);
        MapList mapList = new MapList(this.context, settings.getDbFileName(this.context));
        String mapId = "";
        // Only the first marker's map_id is used, so every row is labelled with that one map's
        // name.
        if (this.markers != null && this.markers.length > 0) {
            mapId = this.markers[0].data.get("map_id");
        }
        // Skipped for an empty list, a missing or empty map_id, or a missing table. mapName then
        // stays empty and rows show no type.
        if (mapList.isTableExists() && mapId != null && !mapId.equals("")) {
            SparseArray<HashMap<String, String>> mapNames = mapList.select(
                    new String[]{"map_name"},
                    "map_id=?", new String[]{mapId},
                    null, null, null, null);
            if (mapNames != null && mapNames.size() > 0) {
                mapName = mapNames.get(0).get("map_name");
            }
        }
        mapList.closeDatabase();
        favoriteHelper = new FavoriteHelper(this.context);

    }

    /**
     * data is a marker's map of string values, and server_id decides whether the point is new. The
     * lookup matches server_id across all stored route points, with no app_id filter.
     */
    void addPointToRoute(HashMap data) {
        // Runs first, even when the point turns out to be already added.
        if (context instanceof BaseMapActivity) {
            ((BaseMapActivity) context).saveMapTriggerForRoute();
        }
        //check for exists
        RoutePointsTable rpTable = new RoutePointsTable(context);
        SparseArray<HashMap<String, String>> rpExists = rpTable.select(
                new String[]{"id"},
                "server_id=?", new String[]{(String) data.get("server_id")}
        );
        rpTable.closeDatabase();
        if (rpExists.size() == 0) {
            this.tracker.a(ak.a("route activity", "add", "add from list", null).a());
            Intent resultData = new Intent();
            // latitude and longitude must be numeric strings. Float.valueOf throws
            // NumberFormatException for other text and NullPointerException for a missing key.
            resultData.putExtra("latitude", Float.valueOf((String) data.get("latitude")));
            resultData.putExtra("longitude", Float.valueOf((String) data.get("longitude")));
            resultData.putExtra("search_server_id", (String) data.get("server_id"));
            // The context must be an Activity. Its caller receives RESULT_OK with the three extras
            // when it finishes.
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, resultData);
            activity.finish();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setMessage(context.getString(R.string.point_already_added_to_route));
            alertDialogBuilder.setPositiveButton(context.getString(R.string.default_ok),new AlreadyAddedDialogListener(this));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Replaces the whole array and redraws the list. getCount reads markers.length, so markers
     * must be non-null by the time the list asks for its count.
     */
    public void setMarkers(SearchResult[] markers) {
        this.markers = markers;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return markers.length;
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
        FavoriteRouteHolder holder =  new FavoriteRouteHolder();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.favorite_route_adapter, parent, false);
        }
        holder.titleView = (TextView) convertView.findViewById(R.id.favorite_route_adapter_title);
        holder.distanceView = (TextView) convertView.findViewById(R.id.favorite_route_adapter_cite);
        holder.typeView = (TextView) convertView.findViewById(R.id.favorite_route_adapter_type);
        holder.iconView = (ImageView) convertView.findViewById(R.id.favorite_route_adapter_icon);
        holder.addButton = (TextView) convertView.findViewById(R.id.favorite_route_adapter_add);
        holder.routeNumberView = (TextView) convertView.findViewById(R.id.favorite_route_adapter_route_number);
        final HashMap data =  markers[position].data;
        holder.addButton.setBackgroundColor(titleColor);
        Object name  = data.get("name");
        if (name != null) {
            holder.titleView.setText(name.toString());
        }
        // A distance of exactly 0 leaves the distance view as the layout or a recycled row had it.
        if (this.markers[position].distance != 0) {
            float distance = this.markers[position].distance;
            String distanceText;
            // Kilometres are used for every default country except US and GB, which get miles. For
            // example, 5.0 becomes 5 / 1.609344 = 3.1069, shown as 3.11 with the default locale's
            // decimal separator.
            if (!Locale.getDefault().getCountry().equals("US") &&
                    !Locale.getDefault().getCountry().equals("GB")) {
                distanceText = String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers);
            } else {
                float miles = (float) (distance /1.609344);
                distanceText = String.format("%.2f", miles) + " " + context.getString(R.string.default_mills);
            }
            holder.distanceView.setText(distanceText);
            holder.distanceView.setTextColor(titleColor);
        }

        RoutePointsTable rpTable = new RoutePointsTable(context);
        // Created if absent so the select below never runs against a missing table.
        rpTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> rpExists = rpTable.select(
                new String[]{"map_id"},
                "server_id=?", new String[]{(String) data.get("server_id")}
        );
        // Only the first matching point's map_id is used to name the day.
        if (rpExists.size() > 0) {


            HashMap<String, String> routePoint = rpExists.get(0);
            RouteTable routeNameTable = new RouteTable(context);
            SparseArray<HashMap<String, String>> routeNames;
            // The point table's version decides whether the day lookup is also filtered by this
            // app's id.
            if (rpTable.getVersion() > 1) {
                routeNames = routeNameTable.select(
                        new String[]{"name"},
                        "id=? AND app_id=?", new String[]{routePoint.get("map_id"), appId});
            } else {
                routeNames = routeNameTable.select(
                        new String[]{"name"},
                        "id=?", new String[]{routePoint.get("map_id")});
            }
            routeNameTable.closeDatabase();

            // The day row's name is shown uppercased on both the label and the greyed button. A day
            // of another app, or one deleted, shows as no route.
            if (routeNames.size() > 0) {
                holder.routeNumberView.setText(routeNames.get(0).get("name").toUpperCase());
                holder.addButton.setText(routeNames.get(0).get("name").toUpperCase());
                holder.addButton.setBackgroundColor(Color.GRAY);
            } else {
                holder.routeNumberView.setText(context.getString(R.string.no_route).toUpperCase());
                holder.addButton.setText(context.getString(R.string.default_add));
            }
        } else {
            holder.routeNumberView.setText(context.getString(R.string.no_route).toUpperCase());
            holder.addButton.setText(context.getString(R.string.default_add));
        }
        rpTable.closeDatabase();


        final String imgUrl = (String) data.get("icon_url");

        // Picasso loads the icon into the row asynchronously, showing ic_noimage_small until it
        // arrives. Rows without a URL hide the icon and take no space.
        if (imgUrl != null && !imgUrl.equals("")) {
            holder.iconView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imgUrl).placeholder(R.drawable.ic_noimage_small).into(holder.iconView);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // Every row shows the same map name, read in the constructor.
        if (mapName != null && !mapName.equals("")) {
            holder.typeView.setText(mapName);
        } else {
            holder.typeView.setText("");
        }

        // The listener carries this position's data map, so tapping anywhere on the row adds that
        // marker.
        convertView.setOnClickListener(new FavoriteRouteClickListener(this, data));

        return convertView;
    }
}
