/*
 * Lets the user type a latitude and a longitude as whole and fractional parts, then returns that
 * point to the hosting SearchActivity. onAttach keeps the activity, and onCreateView needs it for
 * the o.a call, the button colour and the click handler, so attachment must come first. On a press
 * the four fields are joined and parsed, and a parse failure makes the press do nothing. Otherwise
 * the point is saved in UserTable under a random server_id and the stored last map position and
 * zoom are zeroed. The coordinates and id are then set as the result before the activity finishes.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import java.util.Random;

public class SearchCoordinatesFragment extends Fragment {
    final String TAG = "SearchCoordinates";
    SearchActivity activity;
    View view;
    o tracker;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        Log.d(TAG, "onAttach");
        // The cast requires the hosting activity to be a SearchActivity.
        activity = (SearchActivity) act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // A view left from an earlier creation is detached from its old parent before a fresh one
        // is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, view keeps its earlier value. On the first creation that value is
        // null, so no listener is attached and null is returned.
        try {
            view = inflater.inflate(R.layout.search_coordinates, container, false);
        } catch (InflateException e) {
        }
        tracker = o.a(activity);
        tracker.a(ak.a("search", "coordinates search", "loads", null).a());
        if (view != null) {
            final EditText latitudeWhole = (EditText) view.findViewById(R.id.search_coordinates_latitude_start1);
            final EditText latitudeFraction = (EditText) view.findViewById(R.id.search_coordinates_latitude_end1);
            final EditText longitudeWhole = (EditText) view.findViewById(R.id.search_coordinates_longitude_start1);
            final EditText longitudeFraction = (EditText) view.findViewById(R.id.search_coordinates_longitude_end1);

            Button search = (Button) view.findViewById(R.id.search_coordinates_search);
            search.setBackgroundColor(new ColorsManager(activity).getTitleColor());
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.a(ak.a("search", "coordinates search", "search press", null).a());
                    // integer and fractional parts are entered in separate fields
                    final double latitude;
                    final double longitude;
                    // "-3" and "5" give -3.5, and "55" with an empty fraction gives 55.0. Two empty
                    // fields give ".", which is not a number, and the press does nothing.
                    try {
                        // A sign typed in the fraction field, such as "3" and "-5", gives "3.-5",
                        // which also fails to parse and ends the press.
                        latitude = Double.valueOf(latitudeWhole.getText().toString()+ "." +latitudeFraction.getText().toString());
                        longitude = Double.valueOf(longitudeWhole.getText().toString()+ "." +longitudeFraction.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // A new UserTable is opened for this one insert and closed right after it.
                    DbManager userTable = new UserTable(activity);

                    ContentValues userPoi = new ContentValues();

                    // The random id can be any int, negative ones included. It is both the
                    // server_id column and, as text, the search_server_id extra.
                    int rand = new Random().nextInt();
                    userPoi.put("server_id",           rand);
                    // The name is the two parsed numbers joined by a comma, so inputs -3/5 and
                    // 55/empty give "-3.5, 55.0".
                    userPoi.put("name",                latitude + ", " + longitude);
                    userPoi.put("country",             "");
                    userPoi.put("city",                "");
                    userPoi.put("address",             "");
                    userPoi.put("icon_url",            "");
                    userPoi.put("latitude",            latitude);
                    userPoi.put("longitude",           longitude);
                    userPoi.put("more_info_url",       "");
                    userPoi.put("favorite",            0);
                    userPoi.put("user_point",          1);
                    userPoi.put("description",         "");
                    userTable.insert(userPoi);

                    userTable.closeDatabase();


                    // No name extra is set here, unlike the list adapters that return a point.
                    Intent result = new Intent();

                    result.putExtra("latitude", latitude);
                    result.putExtra("longitude", longitude);
                    result.putExtra("search_server_id", String.valueOf(rand));

                    MyPreferencesManager preferencesManager = new MyPreferencesManager(activity);
                    preferencesManager.saveFloatPreferences("last_latitude", 0);
                    preferencesManager.saveFloatPreferences("last_longitude", 0);
                    preferencesManager.saveIntPreferences("last_zoom", 0);

                    // The result is set before finish so it travels back with the closing
                    // activity.
                    activity.setResult(Activity.RESULT_OK, result);
                    activity.finish();
                }
            });
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity was kept in onAttach, so this runs only after attachment and hides the keyboard
        // on every pause.
        activity.hideKeyboard();
    }
}
