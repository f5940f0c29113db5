/*
 * RoboSpice service with Gson conversion that runs Bing location requests against the Bing host
 * and sends them through FlightsHttpClient.
 */
package com.beldario.appid1670.network.address_search;

import com.beldario.appid1670.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressBingSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://dev.virtualearth.net";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered after super.onCreate(). AddressBingSearchRequest reaches findLocations only
        // through this registration.
        addRetrofitInterface(AddressBingSearchInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Uses the same custom FlightsHttpClient as the flight and Yandex services.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

}
