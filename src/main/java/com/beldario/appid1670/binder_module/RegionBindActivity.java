/*
 * Lets the user pick a region and then opens StartActivity. On creation it requests the region
 * list, through the SpiceManager before Lollipop and through MyTaskGet otherwise. onRegionsLoaded
 * shows a parsed region array with the row preselected whose bounding box contains the current
 * location, or falls back to the regions already on the device when there is no result. Choosing a
 * region stores its id as APP_ID, adds it to the region_click_id set and, when a name is known,
 * saves that name so RegionNameAdapter can show it.
 */
package com.beldario.appid1670.binder_module;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.b.a.a.ak;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.map_module.LocationProvider;
import com.beldario.appid1670.network.Helper;
import com.beldario.appid1670.network.city_changer.CityChangerRequest;
import com.beldario.appid1670.network.city_changer.CityChangerService;
import com.beldario.appid1670.start.StartActivity;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity
{
    /**
     * Started in onCreate and told to stop in onDestroy, so its requests are tied to this
     * activity's lifetime.
     */
    protected SpiceManager spiceManager = new SpiceManager(
            CityChangerService.class
    );
    // debug
    final String tag = "RegionBindActivity";
    //-----
    ListView listView;
    LocationProvider locationTracker;
    ProgressBar progressBar;

    /**
     * Returns null both when the body cannot be read and when it is not valid JSON. Otherwise it
     * returns whatever the json-simple parser produced, such as a JSONArray or a JSONObject.
     */
    Object parseResponse(Response response)
    {
        Object obj = null;
        //use helper from other package
        String body = new Helper().getMyBodyString(response);
        if (body == null)
        {
            return obj;
        }
        JSONParser jp = new JSONParser();
        try
        {
            obj = jp.parse(body);
        } catch (ParseException e)
        {
        }
        return obj;
    }// end method parseResponce

    //show selection list depend on downloaded files
    final void refreshRegionList()
    {
        // Only ids the user picked before are candidates, and an id is listed only if both its
        // database and its JSON file exist. For example, id 42 needs main42.sqlite next to
        // user_db.sqlite and main_json_42 under mobotex/data.
        Set<String> set = myPreferencesManager.loadStringSet("region_click_id");
        ArrayList<String> regionIds = new ArrayList<String>();
        if (set != null)
        {
            for (String itemId : set)
            {
                Log.d(tag, "itemId= " + itemId);

                boolean isIdExistDB = hasDatabase(itemId);
                Log.d(tag, "Is id have db= " + isIdExistDB);

                boolean isIdExistJson = hasJsonData(itemId);
                Log.d(tag, "Is id have save json= " + isIdExistJson);

                if (isIdExistDB && isIdExistJson)
                {
                    regionIds.add(itemId);
                }
            }// end for
        }// end if
        // An empty list is still set on the view and replaces any earlier adapter.
        showRegionList(regionIds);
    } //end method refreshRegionList

    // save region info and start main application
    final void selectRegion(String itemId, String name)
    {
        // sending event to analytics
        easyTracker.a(ak.a("region", "item click", "ID = "
                        + itemId, null).a());

        // The name is stored under a key built from the id so RegionNameAdapter can label offline
        // rows later. Clicks in the offline list pass null and keep the name already stored.
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        //----
        if (name != null)
        {
            preferences.saveStringPreferences("region_bind_activity_name_" + itemId, name);
        }
        preferences.saveStringPreferences("APP_ID", itemId);
        Set<String> set;
        if ((set = preferences.loadStringSet("region_click_id")) == null)
        {
            set = new HashSet<String>();
        }

        // Because this is a Set, picking the same region again does not add a duplicate id.
        set.add(itemId);
        // save in preferences value id
        preferences.saveStringSet("region_click_id", set);
        // StartActivity is opened on top of this screen, which is not finished.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }// end method selectRegion

    // show selection list depend on downloaded files
    private void showRegionList(final ArrayList<String> list)
    {
        // Row positions map directly to ids in list, and the click handler reads them from there.
        listView.setAdapter(new RegionNameAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String itemId = list.get(position);
                //----
                selectRegion(itemId, null);
            }
        });
    }// end method showRegionList

    // check, that including file with region coordinates exist
    private boolean hasJsonData(String itemId)
    {
        // Looks in external storage under mobotex/data for a file named main_json_ followed by the
        // id.
        String fileName = Environment.getExternalStorageDirectory() + "/mobotex/data/main_json_" + itemId;
        File file = new File(fileName);
        return file.exists();
    }// end hasJsonData

    // check, that including main sqlite exist for work with POI data
    private boolean hasDatabase(String itemId)
    {
        // user_db.sqlite is used only to find the app's database directory; the region file
        // main<id>.sqlite must sit in that same folder.
        File dbFile = getDatabasePath("user_db.sqlite");
        //----
        String dbName = "main" + itemId + ".sqlite";
        if (dbFile != null)
        {
            String absolutePath = dbFile.getParent();
            File selectionDbFile = new File(absolutePath + "/" + dbName);
            if (selectionDbFile.exists())
            {
                return true;
            } //end if
        } //end if
        return false;
    } //end hasDatabase

    //Processing good responce and bad responce
    //Here we know what is what and we calculate position
    public void onRegionsLoaded(final Object result)
    {
        // A null result, such as an unreadable or unparsable response, shows the offline list
        // instead. The cast below then also yields null, so the online branch is skipped.
        if (result == null)
        {
            refreshRegionList();

        }
        final JSONArray regions = (JSONArray) result;
        //----
        if (regions != null)
        {
            // Stays at the first row when there is no location or no region's box contains it.
            int selection = 0;
            Location location = locationTracker.getLocation();
            //if we have a valid location trying to find index of item
            if (location != null)
            {
                for (int i = 0; i < regions.size(); i++)
                {
                    JSONObject item = (JSONObject) regions.get(i);
                    if (item != null)
                    {
                        Object point1 = item.get("coordinate_1");
                        Object point2 = item.get("coordinate_2");
                        Object point3 = item.get("coordinate_3");
                        Object point4 = item.get("coordinate_4");
                        if (point1 != null && point2 != null && point3 != null && point4 != null)
                        {
                            // The four coordinates are read as min longitude, min latitude, max
                            // longitude and max latitude. For example, the box 20, 40, 30, 50
                            // contains lon 25, lat 45, but not a point exactly on an edge, because
                            // every comparison is strict.
                            double minLongitude = Double.valueOf(point1.toString());
                            double minLatitude = Double.valueOf(point2.toString());
                            double maxLongitude = Double.valueOf(point3.toString());
                            double maxLatitude = Double.valueOf(point4.toString());
                            double lat = location.getLatitude();
                            double lon = location.getLongitude();
                            if (minLongitude < lon && maxLongitude > lon && minLatitude < lat && maxLatitude > lat)
                            {
                                selection = i;
                                // When boxes overlap, the first matching region in the array wins.
                                break;
                            }
                        }
                    }
                }
            }
            //----
            SelectionListAdapter adapter = new SelectionListAdapter(this, regions, selection);
            //----
            listView.setAdapter(adapter);
            // Scrolls so the preselected row is visible; the adapter also receives the same index.
            listView.setSelection(selection);
            //----
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Selection uses the region's own id and name. The name key must be present,
                    // because toString is called on its value.
                    JSONObject item = (JSONObject) regions.get(position);
                    // for debug
                    Log.d(tag, "item= " + item);
                    if (item != null)
                    {
                        Object regionId = item.get("id");
                        if (regionId != null)
                        {
                            //-----
                            String itemId = regionId.toString();
                            Object name = item.get("name");
                            selectRegion(itemId, name.toString());
                        }
                    }
                }
            });
        }
    }// end onRegionsLoaded

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // load standart listview
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The list layout is inflated without a parent and inserted as the first child of mDrawer,
        // before the list and progress views are looked up.
        View myView = inflater.inflate(R.layout.standart_listview, null, false);
        mDrawer.addView(myView, 0);
        //----
        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);
        // Location tracking starts here and is paused, resumed and stopped by the lifecycle
        // methods below; onRegionsLoaded reads whatever fix the tracker has when the list arrives.
        locationTracker = new LocationProvider(this, "");
        spiceManager.start(this);
        //----
        Log.d(tag, "Start download");
        progressBar.setVisibility(View.VISIBLE);
        //----
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            CityChangerRequest request = new CityChangerRequest();
            // The response is cached under the key city_changer for one week, so repeat visits
            // within that time can be served from the cache.
            spiceManager.execute(
                    request,
                    "city_changer",
                    DurationInMillis.ONE_WEEK,
                    new RegionBindRequestListener(this)
            );
        }// end if
        else
        {
            //here we load string json
            MyTaskGet myTaskGet = new MyTaskGet(this, tag, progressBar);
            //----
            String lang = Locale.getDefault().getLanguage();
            // The device language is sent as the lang query parameter.
            String url = "http://catalog.example/appsRelations/api/getList/module/35561/v/1/?lang=" + lang;
            myTaskGet.execute(url);
        }// end else
    }// end method onCreate

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        spiceManager.shouldStop();
    }// end method onDestroy

    @Override
    public void onPause()
    {
        super.onPause();
        if (locationTracker != null)
        {
            locationTracker.pause();
        }
    }// end method onPause

    @Override
    public void onResume()
    {
        super.onResume();
        if (locationTracker != null)
        {
            locationTracker.resume();
        }
    }// end method onResume

    @Override
    public void onStart()
    {
        super.onStart();
    }// end method onStart

    @Override
    public void onStop()
    {
        super.onStop();
        if (locationTracker != null)
        {
            locationTracker.stop();
        }
    }// end method onStop

    @Override
    public void setActionBarTitle()
    {
    } // end method setActionBarTitle
}// end class RegionBindActivity
