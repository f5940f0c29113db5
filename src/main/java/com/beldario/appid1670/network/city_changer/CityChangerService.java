/*
 * RoboSpice service that hosts the Retrofit adapter used by CityChangerRequest. It sets the base
 * URL, swaps in FlightsHttpClient as the transport, and registers CityChangerInterface after the
 * parent's onCreate so that requests can obtain it.
 */
package com.beldario.appid1670.network.city_changer;

import com.beldario.appid1670.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService {

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(CityChangerInterface.class);
	}

	@Override
	protected String getServerUrl() {
		return "http://apps.example";
	}

	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		builder.setClient(new FlightsHttpClient());
		return builder;
	}
}
