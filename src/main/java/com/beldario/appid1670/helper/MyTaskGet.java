/*
 * Downloads one JSON document in the background and hands the parsed result to the screen that
 * asked for it. The caller executes the task with the URL as its first parameter. onPreExecute
 * shows the optional progress bar, doInBackground fetches with OkHttp and parses with json-simple
 * into obj, and onPostExecute hides the bar and calls startMyActivity. The type string picks the
 * callback, and context is cast to the activity that type names, so the two must match. obj stays
 * null after an HTTP error status, an IOException or a ParseException, and the callbacks either
 * receive that null or skip on it.
 */
package com.beldario.appid1670.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.MainActivity;
import com.beldario.appid1670.binder_module.NewBindActivity;
import com.beldario.appid1670.binder_module.RegionBindActivity;
import com.beldario.appid1670.catalog_module.ProductPageActivity;
import com.beldario.appid1670.catalog_module.ProductsActivity;
import com.beldario.appid1670.flights.FlightsResultActivity;
import com.beldario.appid1670.flights.FlightsSearchActivity;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.SearchActivity;
import com.beldario.appid1670.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.DownloadRouteActivity;
import com.beldario.appid1670.start.StartActivity;
import com.beldario.appid1670.text_module.StaticPageActivity;

import java.io.IOException;
import java.util.logging.Logger;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/*
* class MyTaskGet
* Класс-для асинхронной закачки данных
 */
public class MyTaskGet extends AsyncTask<String, Void, Object>{

	String LOG_TAG = "MyTask";
	Context context;
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread in startMyActivity;
	 * AsyncTask orders these two steps, so no extra locking is used.
	 */
	Object obj;
	String type;
    /**
     * Only the ContactPageActivity callback uses it, and it defaults to 0.
     */
    int itemPosition = 0;
    ProgressBar loader;
    o easyTracker;
	Logger log = Helper.getMyLog(MyTaskGet.class.getName());
    /**
     * Stays 0 unless JSON parsing failed, in which case it becomes 1. Only the
     * AddressSearchFragment callback receives it, so an IOException still reports 0 there.
     */
    int error_type;


	public	MyTaskGet(Context context,String type){
		this.context = context;
		this.type = type;
        // The object from o.a reports StartActivity download failures in doInBackground.
        this.easyTracker = o.a(this.context);
	}


    public MyTaskGet(Context context,String type,ProgressBar loader){
        this.loader = loader;
        this.context = context;
        this.type = type;
        this.easyTracker = o.a(this.context);
    }

    /**
     * itemPosition is handed back with the data to setFragmentData.
     */
    public MyTaskGet(Context context,String type,int itemPosition,ProgressBar loader){
        this.loader = loader;
        this.context = context;
        this.type = type;
        this.itemPosition = itemPosition;
        this.easyTracker = o.a(this.context);
    }


	/*
	* startMyActivity()
	* Запуск класса, для которого загрузчик скачивает данные
	 */	private void startMyActivity(){
		 // Each if tests a different type, so at most one callback runs; a type that matches none
		 // does nothing.
		 Log.d(LOG_TAG,"startMyActivity= "+type);
		 if(type.equals("DownloadRouteActivity"))
			 ((DownloadRouteActivity)context).onRoutesLoaded(obj);
		 if(type.equals("StaticPageActivity"))
			 ((StaticPageActivity)context).onPageLoaded(obj);
		 if(type.equals("ProductsActivity"))
			 ((ProductsActivity)context).showProducts(obj);
		 if(type.equals("ProductPageActivity"))
			 ((ProductPageActivity)context).showProduct(obj);
		if(type.equals("BindActivity"))
			((NewBindActivity)context).onBindDataLoaded(obj);
		 if(type.equals("MapActivity")){
			 MapActivity activity = (MapActivity)context;
		 }
         if(type.equals("ContactPageActivity"))
             ((ContactPageActivity)context).setFragmentData(obj,itemPosition);
         if(type.equals("StartActivity")){
			 StartActivity activity = (StartActivity)context;
			 // Falls back to the saved data when nothing was downloaded
			 if(obj==null)
			 	obj = activity.dataLoader.loadSavedData();
			 activity.dataLoader.onDataLoaded(obj);
		 }
		 if(type.equals("StartActivity_RefreshMap")){
			 StartActivity activity = (StartActivity)context;
		 }
		if(type.equals("LeftMenuHelper")){
			// The parsed result's string form is stored only on success, so a failed download
			// keeps the earlier leftmenu value.
			MyPreferencesManager manager = new MyPreferencesManager(context);
			if (obj!=null)
				manager.saveStringPreferences("leftmenu", obj.toString());
		}
		if(type.equals("AddressSearchFragment")){
            ((SearchActivity)context).addressFragment.onSearchResult(obj,error_type);
		}

        if(type.equals("AddressSearchFragment_Yandex")){
            SearchActivity activity = (SearchActivity)context;
            // Nothing is delivered while addressFragment is null.
            if( activity.addressFragment!=null) {
                String response = null;
                if (obj != null)
                    response = obj.toString();
                activity.addressFragment.onYandexResult(response);
            }
        }



        if(type.equals("AddressSearchFragment_Bing")){
            SearchActivity activity = (SearchActivity)context;
            if( activity.addressFragment!=null) {
                String response = null;
                if (obj != null)
                    response = obj.toString();
                activity.addressFragment.onBingResult(response);
            }
        }

        if(type.equals("WeatherWidget"))
            ((MainActivity)context).onWeatherLoaded(obj);

        if(type.equals("FlightsSearchActivity_IP"))
			((FlightsSearchActivity)context).onIpDataLoaded(obj);

        if(type.equals("FlightsSearchActivity_IP_START"))
			((FlightsSearchActivity)context).onIpDataLoadedAtStart(obj);

        if(type.equals("FlightsResultActivity"))
			((FlightsResultActivity)context).onResultsLoaded(obj);


        // The second argument tells the provider: 0 for Yandex, 1 for Bing
        if(type.equals("EasyMapActivity_Yandex")){
            EasyMapActivity activity = (EasyMapActivity)context;
            if(obj!=null) {
                activity.searchHelper.onSearchResponse(obj.toString(),0);
            }else{
                activity.searchHelper.onSearchResponse(null,0);
            }
        }
        if(type.equals("EasyMapActivity_Bing")){
              EasyMapActivity activity = (EasyMapActivity)context;
            if(obj!=null){
               activity.searchHelper.onSearchResponse(obj.toString(),1);
            }else{
    			activity.searchHelper.onSearchResponse(null,1);
            }
        }

        if(type.equals("RegionBindActivity"))
            ((RegionBindActivity)context).onRegionsLoaded(obj);

	 }


    @Override
    public Object doInBackground(String... params) {
        // A new client is made for each task; the URL is params[0], and any further params are
        // ignored.
        OkHttpClient client = new OkHttpClient();
        Log.d(LOG_TAG,"url = "+params[0]);
        try {
            Response r =
            		client.newCall(new Request.Builder().url(params[0]).build()).execute();
            // An unsuccessful status closes the body and returns null without parsing, and obj is
            // still null at that point.
            if (!r.isSuccessful()) {
                r.body().close();
                return null;
            }
            // The whole body is read into memory before parsing.
            final String response = r.body().string();
            JSONParser jsonParser = new JSONParser();
            obj = jsonParser.parse(response);
        }catch (IOException e){
            if(type.equals("StartActivity")){
                easyTracker.a(ak.a("start","main json","IOException",null).a());
            }
        } catch (ParseException e) {
            if(type.equals("StartActivity")){
			easyTracker.a(ak.a("start", "main json", "ParseException",null).a());
            }
            error_type = 1;
        }

        // onPostExecute ignores this return value and reads the same obj field instead.
        return obj;
    }

	@Override
    protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.d(LOG_TAG,"onPostExecute");
        if( loader!=null)
         loader.setVisibility(View.INVISIBLE);
		startMyActivity();
	}

    @Override
    protected void onPreExecute() {
        // StartActivity and LeftMenuHelper never show the loader, though onPostExecute still hides
        // it.
        if(!type.equals("StartActivity") && !type.equals("LeftMenuHelper") && loader!=null)
            loader.setVisibility(View.VISIBLE);
    }

}
