/*
 * Service that hosts the Retrofit adapter used by MainJsonRequest. It has the same shape as the
 * city changer service but a different base URL: it plugs in FlightsHttpClient and registers
 * MainJsonInterface after the parent's onCreate.
 */
package com.beldario.appid1670.network.start;

import com.beldario.appid1670.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService {

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(MainJsonInterface.class);
	}

	@Override
	protected String getServerUrl() {
		return "http://api.apps.example";
	}
	
	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		builder.setClient(new FlightsHttpClient());
		return builder;
	}

}
