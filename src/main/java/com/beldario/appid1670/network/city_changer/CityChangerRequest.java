/*
 * RoboSpice request that calls CityChangerInterface through the service's Retrofit adapter with
 * the device's current language code and returns the HTTP response unparsed.
 */
package com.beldario.appid1670.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface> {

	public CityChangerRequest() {
		super(Response.class, CityChangerInterface.class);
	}

	@Override
	public Response loadDataFromNetwork() {
		return getService().getAppsRelations(Locale.getDefault().getLanguage());
	}
}
