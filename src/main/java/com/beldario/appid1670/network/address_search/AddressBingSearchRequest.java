package com.beldario.appid1670.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;
import java.util.Random;

public class AddressBingSearchRequest
        extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {

    String query;
    String userLocation;

    String key1 = "YOUR_BING_MAPS_KEY_1";
    String key2 = "YOUR_BING_MAPS_KEY_2";
    String key3 = "YOUR_BING_MAPS_KEY_3";
    /**
     * A key is picked at random per request, so randInt's upper bound must stay keys.length - 1.
     */
    public String[] keys = {key1, key2, key3};

    public AddressBingSearchRequest(String query, String userLocation) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);
        this.query = query;
        this.userLocation = userLocation;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {

        // culture is the device language code, for example "en"; "2" asks Bing for at most two
        // results.
        return getService().findLocations(query,
                userLocation,
                Locale.getDefault().getLanguage(),
                keys[randInt(0, 2)],
                "2");
    }

    /**
     * Both bounds are inclusive: randInt(0, 2) yields 0, 1 or 2. If max is below min, nextInt
     * throws.
     */
    private int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
}
