/*
 * Posts the search JSON to the flight search endpoint on a background thread and shows the
 * progress bar meanwhile. A network error or non-success HTTP status is kept in error, and null is
 * returned as the body. onPostExecute casts the context to FlightsSearchActivity, so the task must
 * be created with that activity, and it calls the failure or success method of searchListener on
 * the main thread.
 */
package com.beldario.appid1670.flights;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.simple.JSONObject;

import java.io.IOException;

/**
 * Sends a signed flight search and hands the answer (the search id) to the search screen's
 * current listener; a failure goes to the same listener.
 */
class FlightsSearchTask extends AsyncTask<Void, Void, String> {
	static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";

	final Context context;
	final String logTag;
	final JSONObject json;
	final ProgressBar progressBar;
	/**
	 * Set only in doInBackground and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	IOException error;

	FlightsSearchTask(Context context, String logTag, JSONObject json, ProgressBar progressBar) {
		this.context = context;
		this.logTag = logTag;
		this.json = json;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(SEARCH_URL)
					.post(RequestBody.create(MediaType.parse("application/json"), json.toJSONString())).build()).execute();
			if (!response.isSuccessful()) {
				// A non-success code is treated like a network failure; a 500 becomes "HTTP 500".
				throw new IOException("HTTP " + response.code());
			}
			return response.body().string();
		} catch (IOException e) {
			Log.d(logTag, "search failed " + e);
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		FlightsSearchActivity activity = (FlightsSearchActivity) context;
		if (error != null) {
			// Reads searchListener now, so the listener set by the last button press gets the
			// result, even if it changed while the request ran.
			activity.searchListener.onRequestFailure(new SpiceException(error));
		} else {
			activity.searchListener.onRequestSuccess(result);
		}
	}
}
