/*
 * Parses a raw geocoding response in the background into MapPoints, adds them to the parent's
 * results, then calls onSearchFinished(false). responseType picks the Bing or Yandex parser. Each
 * address becomes a point whose name and address hold the same text. A null response or an empty
 * parse adds nothing but still ends the search.
 */
package com.beldario.appid1670.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1670.map_module.SearchResults.AddressResult;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;
import com.beldario.appid1670.network.address_search.BingResultParser;
import com.beldario.appid1670.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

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
        ArrayList<MapPoint> results = null;
        if (response != null) {
            ArrayList<AddressResult> addresses;
            // type 1 is a Bing response, anything else is parsed as Yandex
            if (responseType == 1) {
                addresses = new BingResultParser().parseBingAddress(response);
            } else {
                addresses = new YandexResultParser().parseYandexAddress(response);
            }
            if (addresses != null && addresses.size() > 0) {
                results = new ArrayList<MapPoint>();
                for (AddressResult address : addresses) {
                    MapPoint mapPoint = new MapPoint();
                    Double latitude = address.getLatitude();
                    // A coordinate of 0.0 is treated as absent, so the point keeps its default
                    // value.
                    if (latitude != 0.0) {
                        mapPoint.setLatitude(latitude);
                    }
                    Double longitude = address.getLongitude();
                    if (longitude != 0.0) {
                        mapPoint.setLongitude(longitude);
                    }
                    // A result without address text gets neither a name nor an address.
                    if (address.getAddress() != null) {
                        mapPoint.setAddress(address.getAddress());
                        mapPoint.setName(address.getAddress());
                    }
                    results.add(mapPoint);
                }
                // Reverses the parser's order, so results A, B, C come out as C, B, A.
                Collections.reverse(results);
            } else {
                Log.d("EasyMapActivity", "Parser is null");
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(ArrayList<MapPoint> result) {
        // result is null when the response was null or nothing was parsed. In that case the loop
        // is skipped but the parent is still notified.
        if (result != null) {
            for (MapPoint mapPoint : result) {
                parent.results.add(mapPoint);
            }
        }
        parent.onSearchFinished(false);
    }
}
