package com.beldario.appid1670.flights;

import com.b.a.ad;
import com.b.a.ae;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class FlightsHttpClient extends UrlConnectionClient {

	private final ae client;

	public FlightsHttpClient() {
		this(createClient());
	}

	public FlightsHttpClient(ad httpClient) {
		client = new ae(httpClient);
	}

	private static ad createClient() {
		final ad httpClient = new ad();
		httpClient.a(6000L, TimeUnit.MILLISECONDS);
		httpClient.b(6000L, TimeUnit.MILLISECONDS);
		return httpClient;
	}

	@Override
	protected HttpURLConnection openConnection(final Request request) {
		try {
			final URL url = new URL(request.getUrl());
			return client.a(url);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	/**
	 * Throws the given throwable unchanged, checked or not. T is erased, so the cast is never
	 * checked, and the caller's throw only satisfies the compiler because this method never
	 * returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
		throw (T) throwable;
	}
}
