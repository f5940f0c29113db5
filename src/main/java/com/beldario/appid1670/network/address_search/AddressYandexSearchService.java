/*
 * RoboSpice service with Gson conversion that runs Yandex geocoding requests against the Yandex
 * host and sends them through FlightsHttpClient.
 */
package com.beldario.appid1670.network.address_search;

import com.beldario.appid1670.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressYandexSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://geocode-maps.yandex.ru";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered after super.onCreate(). AddressYandexSearchRequest reaches geocode only
        // through this registration.
        addRetrofitInterface(AddressYandexSearchInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // Uses the same custom FlightsHttpClient as the flight and Bing services.
        builder.setClient(new FlightsHttpClient());
        return builder;
    }

}
