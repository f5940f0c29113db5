package com.beldario.appid1670.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

final class FlightsSearchListener implements RequestListener<String> {

    final FlightsSearchActivity activity;
    int retryCount;
    
    FlightsSearchListener(FlightsSearchActivity activity) {
        this.activity = activity;
        // Allows up to 3 re-requests after failures; any answer that parses resets the count to 3.
        retryCount = 3;
    }
    
    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        Log.d("FlightsSearchActivity", "Request fail");
        if (retryCount != 0) {
        	activity.performSearchRequest();
        	retryCount--;
        }
    }


    @Override
    public void onRequestSuccess(String result) {
        Log.d("FlightsSearchActivity", "Request success");
        
        JSONParser parser = new JSONParser();

        // A null result does nothing and starts no retry.
        if (result != null) {

            try {

            	Object json = parser.parse(result);
                // Only an answer that parses restores the retries.
                retryCount = 3;
                activity.onSearchResult(json);

            } catch (ParseException e) {
                // An answer that does not parse counts as a failure, so retryCount bounds the repeats.
                onRequestFailure(new SpiceException(e));
            }

        }
    }
}
