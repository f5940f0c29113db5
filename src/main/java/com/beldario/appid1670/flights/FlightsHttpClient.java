/*
 * Serves Retrofit's URL-connection client with connections opened through OkHttp's OkUrlFactory.
 * The no-argument constructor builds an OkHttpClient with 6-second connect and read timeouts. The
 * other constructor wraps a caller's client unchanged.
 */
package com.beldario.appid1670.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {

	private final OkUrlFactory client;

	public FlightsHttpClient() {
		this(createClient());
	}

	public FlightsHttpClient(OkHttpClient httpClient) {
		client = new OkUrlFactory(httpClient);
	}

	private static OkHttpClient createClient() {
		final OkHttpClient httpClient = new OkHttpClient();
		httpClient.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
		httpClient.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
		return httpClient;
	}

	@Override
	protected HttpURLConnection openConnection(final Request request) {
		try {
			final URL url = new URL(request.getUrl());
			return client.open(url);
		} catch (Throwable throwable) {
			// Any throwable, checked ones such as MalformedURLException included, leaves
			// unwrapped. rethrow never returns; its return type only lets this line compile.
			throw rethrow(throwable);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
		throw (T) throwable;
	}
}
