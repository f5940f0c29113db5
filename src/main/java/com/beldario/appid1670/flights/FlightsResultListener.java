/*
 * Relays the outcome of a RoboSpice request for FlightsGetResultContributor.List to the
 * FlightsResultActivity given at construction. After a debug log, a failure calls onResultsFailed
 * and a success passes the list to onResultsLoaded.
 */
package com.beldario.appid1670.flights;

import android.util.Log;

import com.beldario.appid1670.network.FlightsGetResultContributor;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public final class FlightsResultListener implements RequestListener<FlightsGetResultContributor.List> {

    final FlightsResultActivity activity;
    
    public FlightsResultListener(FlightsResultActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        Log.d("FlightsResultActivity", "My Request failed");
        activity.onResultsFailed();
    }


    @Override
    public void onRequestSuccess(final FlightsGetResultContributor.List result) {
        Log.d("FlightsResultActivity", "My Request success");
        activity.onResultsLoaded(result);
    }
    
}
