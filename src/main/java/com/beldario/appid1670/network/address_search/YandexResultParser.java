/*
 * Converts the text of a Yandex geocoder JSON response into AddressResult objects. It descends
 * through response, GeoObjectCollection and featureMember, and for each member's GeoObject it
 * takes the address from metaDataProperty.GeocoderMetaData.text and the position from Point.pos.
 * Text that is null, empty or not valid JSON yields null, while parsed JSON that lacks one of
 * those levels yields an empty list.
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
 * Yandex requests JSON parser
 */
public class YandexResultParser {

    final String LOG_TAG = "YandexResultParser";

    public ArrayList<AddressResult> parseYandexAddress(final String result) {
        // Null or empty text returns null rather than an empty list, and so does a syntax error
        // below.
        if (result == null || result.equals(""))
            return null;
        ArrayList<AddressResult> parsedResult = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonElement je;
        try {
            je = parser.parse(result);
        } catch (JsonSyntaxException e) {
            return null;
        }
        JsonObject json = je.getAsJsonObject();
        if (json == null)
            return parsedResult;
        Log.d(LOG_TAG, "json= " + json);

        JsonObject oResponse = json.getAsJsonObject("response");
        if (oResponse == null)
            return parsedResult;

        JsonObject oGeoObjectCollection = oResponse.getAsJsonObject("GeoObjectCollection");
        if (oGeoObjectCollection == null)
            return parsedResult;

        JsonArray featureMembers = oGeoObjectCollection.getAsJsonArray("featureMember");
        // An empty featureMember array skips the loop, so an empty list is returned.
        if (featureMembers == null)
            return parsedResult;
        parsedResult = new ArrayList<>();
        for (int i = 0; i< featureMembers.size(); i++) {
            JsonObject joFeatureMember = featureMembers.get(i).getAsJsonObject();
            if (joFeatureMember == null)
                continue;
            JsonObject joGeoObject = joFeatureMember.get("GeoObject").getAsJsonObject();
            if (joGeoObject == null)
                continue;
            AddressResult addressResult = new AddressResult();

            // address
            JsonObject joMetaDataProperty = joGeoObject.get("metaDataProperty").getAsJsonObject();
            if (joMetaDataProperty != null) {
                JsonObject joGeocoderMetaData = joMetaDataProperty.get("GeocoderMetaData").getAsJsonObject();
                if (joGeocoderMetaData != null) {
                    addressResult.setAddress(joGeocoderMetaData.get("text").getAsString());
                }
            }

            // lat/long
            JsonObject joPoint = joGeoObject.getAsJsonObject("Point");
            if (joPoint != null) {
                // pos is treated as longitude then latitude, separated by a space.
                String pos = joPoint.get("pos").getAsString();
                if (pos != null) {
                    String longitudeString = "";
                    String latitudeString = "";
                    boolean divFound = false;
                    // Characters before the first space build longitudeString, every non-space
                    // character after it builds latitudeString, and all spaces are dropped. For
                    // example, "37.617 55.755" gives "37.617" and "55.755", while "1 2 3" gives
                    // "1" and "23".
                    for (int k = 0; k < pos.length(); k++) {
                        char next = pos.charAt(k);
                        if (next == ' ') {
                            divFound = true;
                            continue;
                        }
                        if (!divFound)
                            longitudeString += next;
                        else
                            latitudeString += next;
                    }
                    Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                    Log.d(LOG_TAG, "latitudeString= " + latitudeString);
                    // A part that fails to parse leaves that coordinate at 0. This includes the
                    // empty latitude left when pos has no space.
                    double latitude = 0;
                    try {
                        latitude = Double.parseDouble(latitudeString);
                    } catch (NumberFormatException e) {

                    }
                    double longitude = 0;
                    try {
                        longitude = Double.parseDouble(longitudeString);
                    } catch (NumberFormatException e) {

                    }
                    // Both coordinates are set whenever Point and pos exist, so a failed parse
                    // stores 0.
                    addressResult.setLatitude(latitude);
                    addressResult.setLongitude(longitude);
                }
            }
            // Every GeoObject reached is added, even when it has no Point.
            parsedResult.add(addressResult);
        }
        return parsedResult;
    }
}
