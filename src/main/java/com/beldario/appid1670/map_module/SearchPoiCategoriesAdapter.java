/*
 * Lists POI categories by their map_name and opens the one that is tapped. On a tap inside an
 * EasyMapActivity, selectMap closes the search and reloads that activity's easy map or regular map
 * with the category's map_id. The easyMapMode flag passed at construction chooses between the two.
 * In any other host, the o.a call runs first, and then the id and name go to IntentChooser if the
 * row has a name.
 */
package com.beldario.appid1670.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import java.util.HashMap;

public class SearchPoiCategoriesAdapter extends BaseAdapter {
    final String TAG = "SearchPoiCategories";
    Context context;
    SparseArray<HashMap<String, String>> results;
    TextView titleView;
    boolean easyMapMode;

    public SearchPoiCategoriesAdapter(Context c, SparseArray<HashMap<String, String>> results, boolean easyMapMode) {
        this.context = c;
        this.results = results;
        this.easyMapMode = easyMapMode;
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
            currentView = inflater.inflate(R.layout.search_poi_categories_item, parent, false);
        } else {
            currentView = convertView;
        }

        titleView = (TextView) currentView.findViewById(R.id.search_poi_categories_item_title);

        // Every key from 0 to getCount()-1 must hold a row, because the map is dereferenced
        // straight away.
        final HashMap<String, String> map = results.get(position);

        final Object mapName = map.get("map_name");
        if (mapName != null) {
            titleView.setText(mapName.toString());
        }
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mapId = map.get("map_id");
                // The host is checked at tap time, so the cast in selectMap runs only when it can
                // succeed.
                if (context instanceof EasyMapActivity) {
                    selectMap(mapId);
                } else {
                    o.a(context).a(
                            ak.a("search_category", "button_press", map.get("map_name"), null).a());
                    // In a non-easy-map host, a row without map_name does nothing more on tap.
                    if (mapName != null) {
                        new IntentChooser(context, "map", mapId, mapName.toString());
                    }
                }
            }
        });
        return currentView;
    }

    /**
     * Shows the chosen category on the hosting easy map screen.
     */
    final void selectMap(String id) {
        Log.d(TAG, "mapId = " + id);
        EasyMapActivity act = (EasyMapActivity) context;
        if (act != null) {
            act.closeSearch();
            // easyMapMode decides which id field is set and which reload follows; the id is stored
            // before the reload call.
            if (easyMapMode) {
                act.easyMapId = id;
                act.reloadEasyMap();
            } else {
                act.currentMapId = id;
                act.reloadMap();
            }

        }
    }
}
