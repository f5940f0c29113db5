/*
 * RoboSpice service with Gson conversion that serves flight result requests against the flight API
 * host.
 */
package com.beldario.appid1670.network;

import com.beldario.appid1670.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {

    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered after super.onCreate(). FlightsGetResultsRequest reaches getSearchResults
        // only through this registration.
        addRetrofitInterface(FlightsGetResultInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // All calls go through FlightsHttpClient rather than the builder's default client.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }


}
