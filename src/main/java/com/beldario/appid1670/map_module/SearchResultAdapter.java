/*
 * Lists stored search results, each a map with latitude, longitude, name and server_id, using the
 * same row layout as the address adapter, and returns the tapped one to the hosting
 * SearchActivity. The user position is read once in the constructor. Each getView measures the
 * row's point against it, shows the distance in miles or kilometres, and attaches a click handler.
 * Tapping sets the coordinates, name and server_id as the result, zeroes the stored last map
 * latitude, longitude and zoom, and finishes the activity. Nothing is written to the database
 * here.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {
    Context context;
    SparseArray<HashMap<String,String>> results;
    TextView titleView, distanceView;
    Location pointLocation, userLocation;
    /**
     * distanceKm persists across rows: with no user position it stays 0 and no row shows a
     * distance, otherwise each row recomputes it.
     */
    float distanceKm;
    StateListDrawable background;
    ShapeDrawable pressedDrawable, focusedDrawable, normalDrawable;
    LinearLayout layout;

    public SearchResultAdapter(Context c, SparseArray<HashMap<String,String>> results, LocationProvider myLocation) {
        this.results = results;
        this.context = c;
        // A null position from the provider turns off the distance for every row built by this
        // adapter.
        userLocation = myLocation.getLocation();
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

        if(convertView == null) {
            currentView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
        } else {
            currentView = convertView;
        }

        // StateListDrawable takes the first matching state set, so the catch-all empty set goes
        // last, after pressed and focused.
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

        final HashMap<String,String> map = results.get(position);

        // Both coordinates must be numeric text; a null or non-numeric value throws from
        // Double.valueOf.
        final double latitude = Double.valueOf(map.get("latitude"));
        final double longitude = Double.valueOf(map.get("longitude"));

        distanceView = (TextView) currentView.findViewById(R.id.search_by_address_adapter_coordinate);

        pointLocation = new Location("location");
        pointLocation.setLatitude(latitude);
        pointLocation.setLongitude(longitude);

        if (userLocation != null) {
            // Metres become kilometres: 10000 m gives 10.0, shown as 10.00 km, or as 6.21 mi in US
            // and GB since 10 / 1.609344 is about 6.2137.
            distanceKm = pointLocation.distanceTo(userLocation);
            distanceKm = distanceKm / 1000;
        }

        if(distanceKm != 0) {
            if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                float distanceMills = (float) (distanceKm/1.609344);
                distanceView.setText(String.format("%.2f", distanceMills) + " " + context.getString(R.string.default_mills));
            } else {
                distanceView.setText(String.format("%.2f", distanceKm)+ " " + context.getString(R.string.default_kilometers));
            }
        }
        titleView = (TextView) currentView.findViewById(R.id.search_by_address_adapter_title);
        titleView.setText(map.get("name"));

        layout = (LinearLayout) currentView.findViewById(R.id.search_by_address_adapter_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent result = new Intent();
                result.putExtra("latitude", latitude);
                result.putExtra("longitude", longitude);
                result.putExtra("name", map.get("name"));
                // The row's server_id string is returned unchanged, unlike the address list, which
                // creates a new random id.
                result.putExtra("search_server_id", map.get("server_id"));
                // The context must be a SearchActivity, and setResult comes before finish so the
                // result reaches the caller.
                final SearchActivity act = (SearchActivity) context;
                act.setResult(Activity.RESULT_OK, result);

                MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
                preferencesManager.saveFloatPreferences("last_latitude", 0);
                preferencesManager.saveFloatPreferences("last_longitude", 0);
                preferencesManager.saveIntPreferences("last_zoom", 0);

                act.finish();
            }
        });

        return currentView;
    }
}
