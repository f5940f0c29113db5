package com.beldario.appid1670.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

final class FlightsSearchAltListener implements RequestListener<String> {

    final FlightsSearchActivity activity;
    int retryCount;
    
    FlightsSearchAltListener(FlightsSearchActivity activity) {
        this.activity = activity;
        // Allows three re-issued alt searches after failures; any answer that parses restores the count.
        retryCount = 3;
    }
    
    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        Log.d("FlightsSearchActivity", "Request fail");
        if (retryCount != 0) {
        	activity.performAltSearchRequest();
        	retryCount--;
        }
    }


    @Override
    public void onRequestSuccess(String result) {
        Log.d("FlightsSearchActivity", "Request success");
        
        JSONParser parser = new JSONParser();

        // A null result is dropped with no retry.
        if (result != null) {

            try {

            	Object json = parser.parse(result);
                // Only an answer that parses restores the retries.
                retryCount = 3;
                activity.onAltSearchResult(json);

            } catch (ParseException e) {
                // An answer that does not parse counts as a failure, so retryCount bounds the repeats.
                onRequestFailure(new SpiceException(e));
            }

        }
    }
}
