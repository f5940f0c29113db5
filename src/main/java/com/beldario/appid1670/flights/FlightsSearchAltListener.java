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
        // Allows three re-issued alt searches after failures; any success restores the count.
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
        retryCount = 3;
        
        JSONParser parser = new JSONParser();

        // A null result is dropped with no retry.
        if (result != null) {

            try {

            	Object json = parser.parse(result);
                activity.onAltSearchResult(json);

            } catch (ParseException e) {
                // A ParseException from parser.parse triggers another alt search. retryCount is left untouched
                // here, so it does not limit these repeats.
                activity.performAltSearchRequest();
            }

        }
    }
}
