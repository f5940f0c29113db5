/*
 * Shows address search results as rows holding the address and its distance from the user, and
 * turns a tapped address into a saved user point. Each getView call fills one row and attaches a
 * click handler. The handler inserts the address into UserTable under a random server_id and
 * zeroes the stored last map position and zoom. It then hands the coordinates, the address and
 * that same id back to the hosting SearchActivity and finishes it, so the context must be a
 * SearchActivity. The title, coordinate, location and layout fields are scratch state that every
 * row overwrites.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SearchAddressAdapter2 extends BaseAdapter {
    Context context;
    ArrayList<SearchResults.AddressResult> addresses;
    TextView titleView, coordinateView;
    Location itemLocation, userLocation;
    LinearLayout layout;
    /**
     * name becomes the name column of every point saved from this list, while the returned name
     * extra carries the address instead.
     */
    String name, query;

    public SearchAddressAdapter2(Context context, ArrayList<SearchResults.AddressResult> addresses, String name, String query, LocationProvider myLocation) {
        this.addresses = addresses;
        this.context = context;
        this.name = name;
        this.query = query;
        // The user position is read once, here, from the caller's provider, so every row measures
        // from the position at construction time. It may be null, and then no row shows a distance.
        userLocation = myLocation.getLocation();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    /**
     * No item object or id is exposed; rows are read straight from addresses by position.
     */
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

        // A view handed back by the list is reused as it is instead of inflating a new one.
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
        } else {
            currentView = convertView;
        }

        final SearchResults.AddressResult address = addresses.get(position);

        // Location needs a provider name; distanceTo uses only the coordinates set next.
        itemLocation = new Location("location");
        itemLocation.setLatitude(address.getLatitude());
        itemLocation.setLongitude(address.getLongitude());

        // distanceTo gives metres, so dividing by 1000 gives kilometres; for example, 2500 m
        // becomes 2.5 km.
        float distance = 0;
        if (userLocation != null) {
            distance = itemLocation.distanceTo(userLocation);
            distance = distance / 1000;
        }

        titleView = (TextView) currentView.findViewById(R.id.search_by_address_adapter_title);
        titleView.setText(address.getAddress());

        coordinateView = (TextView) currentView.findViewById(R.id.search_by_address_adapter_coordinate);

        // A distance of exactly 0 leaves the coordinate text untouched. That happens when the user
        // position is missing or the point is exactly at the user's spot.
        if (distance != 0) {
            // US and UK locales show the distance in miles
            if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                // One mile is 1.609344 km, so 2.5 km shows as 1.55. String.format uses the default
                // locale, so the decimal separator may be a comma.
                float distanceMills = (float) (distance/1.609344);
                coordinateView.setText(String.format("%.2f", distanceMills) + " " + context.getString(R.string.default_mills));
            } else {
                coordinateView.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
            }
        }

        layout = (LinearLayout) currentView.findViewById(R.id.search_by_address_adapter_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new UserTable is opened on each tap and closed right after the single insert.
                DbManager userTable = new UserTable(context);

                ContentValues userPoi = new ContentValues();
                // Any int can come out, including negative ones. The same number goes into the
                // server_id column and, as text, into the search_server_id extra, which ties the
                // saved row to the returned result.
                int rand = new Random().nextInt();
                userPoi.put("server_id",           rand);
                userPoi.put("name",                name);
                userPoi.put("country",             "");
                userPoi.put("city",                "");
                userPoi.put("address",             address.getAddress());
                userPoi.put("icon_url",            "");
                userPoi.put("latitude",            address.getLatitude());
                userPoi.put("longitude",           address.getLongitude());
                userPoi.put("more_info_url",       "");
                userPoi.put("favorite",            0);
                userPoi.put("user_point",          1);
                userPoi.put("description",         "");
                userTable.insert(userPoi);
                userTable.closeDatabase();

                // The last map latitude, longitude and zoom are overwritten with 0 before the
                // activity closes.
                MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
                preferencesManager.saveFloatPreferences("last_latitude", 0);
                preferencesManager.saveFloatPreferences("last_longitude", 0);
                preferencesManager.saveIntPreferences("last_zoom", 0);

                Intent result = new Intent();
                result.putExtra("latitude", address.getLatitude());
                result.putExtra("longitude", address.getLongitude());
                result.putExtra("name", address.getAddress());
                result.putExtra("search_server_id", String.valueOf(rand));

                // The cast throws ClassCastException if the adapter was built with any other
                // context. setResult comes before finish so the result leaves with the closing
                // activity.
                SearchActivity act = (SearchActivity) context;
                act.setResult(Activity.RESULT_OK, result);
                act.finish();
            }
        });

        return currentView;
    }
}
