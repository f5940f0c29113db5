/*
 * Turns the text of a Bing locations JSON response into AddressResult objects by walking
 * resourceSets[0].resources and taking each resource's name and point coordinates. Text that is
 * missing or not valid JSON yields null, while parsed JSON without the expected nesting yields an
 * empty list.
 */
package com.beldario.appid1670.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1670.map_module.SearchResults.AddressResult;

import java.util.ArrayList;

/**
 * Bing requests JSON parser
 */

public final class BingResultParser {

    final String LOG_TAG = "BingRequestListener";

    public ArrayList<AddressResult> parseBingAddress(final String result) {
        // Null or empty text returns null rather than an empty list, so callers see two different
        // "no result" values.
        if (result == null || result.equals(""))
            return null;
        ArrayList<AddressResult> parsedResult = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonElement je;
        try {
            // A JSON syntax error also returns null.
            je = parser.parse(result);
        } catch (JsonSyntaxException e) {
            return null;
        }
        JsonObject json = je.getAsJsonObject();
        if (json == null)
            return parsedResult;
        Log.d(LOG_TAG, "json= " + json);
        // A missing or empty resourceSets array returns an empty list; after this check only the
        // first set is read.
        JsonArray resourceSets = json.getAsJsonArray("resourceSets");
        if (resourceSets == null || resourceSets.size() <= 0)
            return parsedResult;
        JsonObject resourceSet = resourceSets.get(0).getAsJsonObject();
        if (resourceSet == null)
            return parsedResult;
        JsonArray resources = resourceSet.getAsJsonArray("resources");
        if (resources == null || resources.size() <= 0)
            return parsedResult;
        parsedResult = new ArrayList<>();
        for (int i = 0; i< resources.size(); i++) {
            AddressResult addressResult = new AddressResult();
            JsonObject o = resources.get(i).getAsJsonObject();
            // The name member is read unconditionally, so each resource is expected to carry one.
            addressResult.setAddress(o.get("name").getAsString());
            JsonObject oPoint = o.getAsJsonObject("point");
            if (oPoint != null) {
                JsonArray coordinates = oPoint.getAsJsonArray("coordinates");
                // Coordinates are used only when there are at least two entries: index 0 is
                // latitude and index 1 is longitude. For example, [47.6, -122.3] sets latitude
                // 47.6 and longitude -122.3.
                if (coordinates != null && coordinates.size() > 1) {
                    double latitude = coordinates.get(0).getAsDouble();
                    double longitude = coordinates.get(1).getAsDouble();
                    addressResult.setLatitude(latitude);
                    addressResult.setLongitude(longitude);
                }
            }
            // A resource without a usable point is still added, with its address only.
            parsedResult.add(addressResult);
        }
        return parsedResult;
    }
}
