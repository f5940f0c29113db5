/*
 * Handles the outcome of a network request made for RegionBindActivity and hides the activity's
 * progress bar in both cases. On failure it asks the activity to refresh its region list. On
 * success it passes the raw Retrofit response to the activity's parseResponse and hands the parsed
 * object to onRegionsLoaded.
 */
package com.beldario.appid1670.binder_module;

import android.util.Log;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class RegionBindRequestListener implements RequestListener<Response> {
    final RegionBindActivity activity;

    RegionBindRequestListener(RegionBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        activity.progressBar.setVisibility(View.GONE);
        Log.d("RegionBindActivity", "My Request failed");
        activity.refreshRegionList();
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("RegionBindActivity", "My Request success");
        activity.progressBar.setVisibility(View.GONE);
        Object result = activity.parseResponse(response);
        activity.onRegionsLoaded(result);
    }
}
