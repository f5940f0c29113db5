/*
 * Lists name search results, each a string map of database columns, as one of two kinds of row. A
 * row whose map has map_name is a category: it shows that name large, and a tap passes the map id
 * and name to IntentChooser. Any other row is a point. Its label comes from a per-row lookup of
 * the owning map's name in MapList, or from the MainMenu title when that table is missing, and its
 * distance and favourite flag come from the map. Tapping a point returns its coordinates, name and
 * server_id to the hosting SearchActivity and closes it. The database file name is read once in
 * the constructor and reused for every lookup.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.MainMenu;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter {
    Context context;
    SparseArray<HashMap<String, String>> results;
    TextView titleView, citeView, typeView;
    ImageView favoriteIcon;
    final String TAG = "SearchPoiAdapter";
    /**
     * Each of these is opened afresh for a point row and closed as soon as its single select
     * returns.
     */
    DbManager mapDb, menuDb;

    StateListDrawable background;
    ShapeDrawable pressedDrawable, focusedDrawable, normalDrawable;
    o tracker;
    String dbFileName = "";

    public SearchPoiAdapter(Context c, SparseArray<HashMap<String, String>> results) {
        this.context = c;
        this.results = results;
        tracker = o.a(context);
        dbFileName = new Settings().getDbFileName(context);
    }

    @Override
    public int getCount() {
        return results.size();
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
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View currentView = null;

        if (convertView == null) {
            // With no parent given, the layout parameters declared on the item layout's root are
            // not applied.
            currentView = inflater.inflate(R.layout.search_poi_item, null);
        } else {
            currentView = convertView;
        }

        // A new state background is built for each row. StateListDrawable uses the first state set
        // that matches, so the empty catch-all set is added last; otherwise the lavender pressed
        // and focused states would never show.
        background = new StateListDrawable();

        pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(context.getResources().getColor(
                R.color.Lavender));
        background.addState(new int[]{android.R.attr.state_pressed},
                pressedDrawable);

        focusedDrawable = new ShapeDrawable(new RectShape());
        focusedDrawable.getPaint().setColor(context.getResources().getColor(
                R.color.Lavender));
        background.addState(new int[]{android.R.attr.state_focused},
                focusedDrawable);

        normalDrawable = new ShapeDrawable(new RectShape());
        normalDrawable.getPaint().setColor(Color.WHITE);
        background.addState(new int[]{}, normalDrawable);

        currentView.setBackgroundDrawable(background);

        titleView = (TextView) currentView.findViewById(R.id.search_poi_title);
        citeView = (TextView) currentView.findViewById(R.id.search_poi_cite);
        typeView = (TextView) currentView.findViewById(R.id.search_poi_type);
        favoriteIcon = (ImageView) currentView.findViewById(R.id.search_poi_favorite);

        // SparseArray.get returns null when no row has this position as its key; such a row is
        // returned as inflated or recycled, with nothing set on it.
        final HashMap<String, String> map = results.get(position);

        if (map != null) {

            final String mapName = map.get("map_name");

            // Title size and typeface are set in both branches because a recycled view may have
            // shown the other kind of row.
            if (mapName == null) {

                mapDb = new MapList(context, dbFileName);

                ColorsManager cm = new ColorsManager(context);

                // When the MapList table exists, map_id is matched against its map_id column.
                // Otherwise the same value is matched against button_id in MainMenu.
                if (mapDb.isTableExists()) {
                    Log.d(TAG, "mapId= " + map.get("map_id"));
                    String[] columns = {"map_name"};
                    SparseArray<HashMap<String, String>> mapNames = mapDb.select(columns, "map_id=?", new String[]{map.get("map_id")}, null, null, null, null);
                    mapDb.closeDatabase();
                    // Only the row at key 0 of the select result is read; no match hides the
                    // label.
                    if (mapNames != null && mapNames.size() > 0) {

                        typeView.setText(mapNames.get(0).get("map_name"));
                        typeView.setTextColor(cm.getTitleColor());
                        typeView.setVisibility(View.VISIBLE);
                    } else {
                        typeView.setVisibility(View.GONE);
                    }
                } else {
                    menuDb = new MainMenu(context, dbFileName);
                    String[] columns = {"title"};
                    SparseArray<HashMap<String, String>> titles = menuDb.select(columns, "button_id=?", new String[]{map.get("map_id")}, null, null, null, null);
                    menuDb.closeDatabase();
                    if (titles != null && titles.size() > 0) {
                        typeView.setText(titles.get(0).get("title"));
                        typeView.setTextColor(cm.getTitleColor());
                        typeView.setVisibility(View.VISIBLE);
                    } else {
                        typeView.setVisibility(View.GONE);
                    }
                }

                final Object name = map.get("name");
                if (name != null) {
                    titleView.setText(name.toString());
                    titleView.setTextSize(16);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    titleView.setText("");
                }

                // The distance column is taken as kilometres: "1.609344" shows as 1.00 mi in US or
                // GB and 1.61 km elsewhere. A non-numeric value makes parseFloat throw
                // NumberFormatException, while an empty or missing one only clears the text.
                final Object distObj = map.get("distance");

                if (distObj != null && !distObj.toString().equals("")) {
                    final float distance = Float.parseFloat(distObj.toString());
                    citeView.setVisibility(View.VISIBLE);

                    if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                        float distanceMills = (float) (distance/1.609344);
                        citeView.setText(String.format("%.2f", distanceMills) + " " + context.getString(R.string.default_mills));
                    } else {
                        citeView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
                    }
                } else {
                    citeView.setText("");
                }
                final String favorite = map.get("favorite");
                // Only a favorite value that parses to 1 shows the icon. "0" or an empty or
                // missing value hides it, and a non-numeric one throws.
                if (favorite != null && !favorite.equals("") && Integer.valueOf(favorite) == 1) {
                    favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    favoriteIcon.setVisibility(View.GONE);
                }
                // Point rows must carry numeric latitude and longitude, since Double.valueOf
                // throws on null or other text. The values are parsed once here, so the click
                // handler only reads the captured results.
                final double latitude = Double.valueOf(map.get("latitude"));
                final double longitude = Double.valueOf(map.get("longitude"));

                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tracker.a(ak.a("search", "poi search by name", "finish search object", null).a());

                        Intent result = new Intent();

                        result.putExtra("latitude", latitude);
                        result.putExtra("longitude", longitude);
                        result.putExtra("name", name == null ? "" : name.toString());
                        // server_id is passed on as the raw string from the row, and it is null
                        // when the column is absent.
                        result.putExtra("search_server_id", map.get("server_id"));

                        SearchActivity act = (SearchActivity) context;

                        // The result is set first and finish comes last, after the stored last map
                        // latitude, longitude and zoom are zeroed.
                        act.setResult(Activity.RESULT_OK, result);

                        MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
                        preferencesManager.saveFloatPreferences("last_latitude", 0);
                        preferencesManager.saveFloatPreferences("last_longitude", 0);
                        preferencesManager.saveIntPreferences("last_zoom", 0);

                        act.finish();
                    }
                });
            } else {
                titleView.setText(mapName);
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.DEFAULT);
                // Category rows hide the distance, label and favourite icon that a recycled point
                // row may have shown.
                citeView.setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);
                favoriteIcon.setVisibility(View.GONE);
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tracker.a(ak.a("search", "poi search by name", "finish search category", null).a());
                        // Only the row's map_id and map_name are handed over; the object is
                        // created solely for its constructor call and then dropped.
                        new IntentChooser(context, "map", map.get("map_id"), mapName);
                    }
                });
            }
        }

        return currentView;
    }
}
