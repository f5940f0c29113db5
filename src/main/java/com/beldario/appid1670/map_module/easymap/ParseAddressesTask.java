package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1670.map_module.SearchResults.AddressResult;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;
import com.beldario.appid1670.network.address_search.BingResultParser;
import com.beldario.appid1670.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Parses a raw geocoder response off the UI thread and appends the resulting points to results.
 */
class ParseAddressesTask extends AsyncTask<Void, String, ArrayList<MapPoint>> {
    final int responseType;
    final MapActivityBase parent;
    final String response;

    ParseAddressesTask(MapActivityBase activity, String response, int responseType) {
        this.parent = activity;
        this.response = response;
        this.responseType = responseType;
    }

    @Override
    protected ArrayList<MapPoint> doInBackground(Void... params) {
        // Stays null when the response is null or the parser yields no addresses. onPostExecute
        // then adds nothing.
        ArrayList<MapPoint> results = null;
        if (this.response != null) {
            ArrayList<AddressResult> adresses;
            // type 1 is a Bing response, anything else is parsed as Yandex
            if (this.responseType == 1) {
                adresses = new BingResultParser().parseBingAddress(this.response);
            } else {
                adresses = new YandexResultParser().parseYandexAddress(this.response);
            }
            if (adresses != null && adresses.size() > 0) {
                results = new ArrayList();
                Iterator it = adresses.iterator();
                while (it.hasNext()) {
                    MapPoint mapPoint = new MapPoint();
                    AddressResult adr = (AddressResult) it.next();
                    Double latitude = adr.getLatitude();
                    // A zero coordinate is skipped, so the point keeps its default value.
                    if (latitude.doubleValue() != 0.0d) {
                        mapPoint.setLatitude(latitude.doubleValue());
                    }
                    Double longitude = adr.getLongitude();
                    if (longitude.doubleValue() != 0.0d) {
                        mapPoint.setLongitude(longitude.doubleValue());
                    }
                    if (adr.getAddress() != null) {
                        mapPoint.setAddress(adr.getAddress());
                        // The address also serves as the display name.
                        mapPoint.setName(adr.getAddress());
                    }
                    results.add(mapPoint);
                }
                // Reverses the parser's order: parsed A, B, C are added as C, B, A.
                Collections.reverse(results);
            } else {
                Log.d("EasyMapActivity", "Parser is null");
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<MapPoint> result) {
        if (result != null) {
            Iterator it = result.iterator();
            while (it.hasNext()) {
                this.parent.results.add((MapPoint) it.next());
            }
        }
        // Runs even for a null or empty response, so the search always finishes.
        this.parent.onSearchFinished(false);
    }
}
