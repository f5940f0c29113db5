/*
 * RoboSpice Retrofit service aimed at the same flight API host as FlightsGetResultsService, but it
 * returns null for both its cache manager and its converter, and it registers no Retrofit
 * interface of its own.
 */
package com.beldario.appid1670.network;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.converter.Converter;

public class FlightsGetResultMyService extends RetrofitSpiceService {

    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        return null;
    }

    @Override
    protected Converter createConverter() {
        return null;
    }
}
