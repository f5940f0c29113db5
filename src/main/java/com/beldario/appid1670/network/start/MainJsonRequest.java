/*
 * RoboSpice request that asks MainJsonInterface for the main menu. The action is always
 * getMainMenu, and the request sends the device language and the app id given at construction; the
 * raw response is returned.
 */
package com.beldario.appid1670.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface> {
	
	String appId;
	
	public MainJsonRequest(String appId) {
		super(Response.class, MainJsonInterface.class);
		this.appId = appId;
	}

	@Override
	public Response loadDataFromNetwork() {
		String lang = Locale.getDefault().getLanguage();
		return getService().getMainMenu("getMainMenu", lang, appId);
	}
}
