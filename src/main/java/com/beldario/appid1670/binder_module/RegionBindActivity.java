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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity
{
    protected SpiceManager spiceManager = new SpiceManager(
            CityChangerService.class
    );
    // debug
    final String tag = "RegionBindActivity";
    //-----
    ListView listView;
    LocationProvider locationTracker;
    ProgressBar progressBar;

    Object parseResponse(Response response)
    {
        String string_responce = null;
        Object obj = null;
        //use helper from other package
        string_responce = new Helper().getMyBodyString(response);
        if (string_responce == null)
        {
            return obj;
        }
        org.json.simple.parser.JSONParser jp = new org.json.simple.parser.JSONParser();
        try
        {
            obj = jp.parse(string_responce);
        } catch (org.json.simple.parser.ParseException e)
        {
        }
        return obj;
    }// end method parseResponce

    //show selection list depend on downloaded files
    final void refreshRegionList()
    {
        Set<String> set = myPreferencesManager.loadStringSet("region_click_id");
        ArrayList<String> list2 = new ArrayList<String>();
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
                    list2.add(itemId);
                }
            }// end for
        }// end if
        showRegionList(list2);
    } //end method refreshRegionList

    // save region info and start main application
    final void selectRegion(String itemId, String name)
    {
        // sending event to analytics
        easyTracker.a(ak.a("region", "item click", "ID = "
                        + itemId, null).a());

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

        set.add(itemId);
        // save in preferences value id
        preferences.saveStringSet("region_click_id", set);
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }// end method selectRegion

    // show selection list depend on downloaded files
    private void showRegionList(final ArrayList<String> list)
    {
        RegionNameAdapter binder_list_adapter = new RegionNameAdapter(this, list);
        listView.setAdapter(binder_list_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String itemId = (String) list.get(position);
                //----
                selectRegion(itemId, null);
            }
        });
    }// end method showRegionList

    // check, that including file with region coordinates exist
    private boolean hasJsonData(String itemId)
    {
        String fileName = Environment.getExternalStorageDirectory() + "/mobotex/data/main_json_" + itemId;
        File file = new File(fileName);
        return file.exists();
    }// end hasJsonData

    // check, that including main sqlite exist for work with POI data
    private boolean hasDatabase(String itemId)
    {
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
    public void onRegionsLoaded(final Object o)
    {
        if (o == null)
        {
            refreshRegionList();

        }
        final org.json.simple.JSONArray binder_model_arr = (org.json.simple.JSONArray) o;
        //----
        if (binder_model_arr != null)
        {
            int selection = 0;
            Location location = locationTracker.getLocation();
            //if we have a valid location trying to find index of item
            if (location != null)
            {
                for (int i = 0; i < binder_model_arr.size(); i++)
                {
                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) binder_model_arr.get(i);
                    if (item != null)
                    {
                        Object point1 = item.get("coordinate_1");
                        Object point2 = item.get("coordinate_2");
                        Object point3 = item.get("coordinate_3");
                        Object point4 = item.get("coordinate_4");
                        if (point1 != null && point2 != null && point3 != null && point4 != null)
                        {
                            double p1 = Double.valueOf(point1.toString());
                            double p2 = Double.valueOf(point2.toString());
                            double p3 = Double.valueOf(point3.toString());
                            double p4 = Double.valueOf(point4.toString());
                            double lat = location.getLatitude();
                            double lon = location.getLongitude();
                            if (p1 < lon && p3 > lon && p2 < lat && p4 > lat)
                            {
                                selection = i;
                                break;
                            }
                        }
                    }
                }
            }
            //----
            SelectionListAdapter adapter = new SelectionListAdapter(this, binder_model_arr, selection);
            //----
            listView.setAdapter(adapter);
            listView.setSelection(selection);
            //----
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    org.json.simple.JSONObject item = (org.json.simple.JSONObject) binder_model_arr.get(position);
                    // for debug
                    Log.d(tag, "item= " + item);
                    if (item != null)
                    {
                        Object _sid = item.get("id");
                        if (_sid != null)
                        {
                            //-----
                            String itemId = _sid.toString();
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
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.standart_listview, null, false);
        mDrawer.addView(myView, 0);
        //----
        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);
        locationTracker = new LocationProvider(this, "");
        spiceManager.start(this);
        //----
        Log.d(tag, "Start download");
        progressBar.setVisibility(View.VISIBLE);
        //----
        if (Build.VERSION.SDK_INT < 21)
        {
            CityChangerRequest request = new CityChangerRequest();
            spiceManager.execute(
                    request,
                    "city_changer",
                    604800000L,
                    new RegionBindRequestListener(this)
            );
        }// end if
        else
        {
            //here we load string json
            MyTaskGet myTaskGet = new MyTaskGet(this, tag, progressBar);
            //----
            String lang = Locale.getDefault().getLanguage();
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
