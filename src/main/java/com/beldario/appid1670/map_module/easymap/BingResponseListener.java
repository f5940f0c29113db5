/*
 * Receives the outcome of a Bing address request for an EasyMapActivity. A failure is reported to
 * the activity's search helper, and a success is handed to handleAddressResponse tagged with type
 * 1.
 */
package com.beldario.appid1670.map_module.easymap;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class BingResponseListener implements RequestListener<Response> {
    final EasyMapActivity activity;

    BingResponseListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("EasyMapActivity", "Bing Error");
        this.activity.searchHelper.onBingError();
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("EasyMapActivity", "Bing OK");
        // Type 1 is the value that ParseAddressesTask parses as a Bing response.
        EasyMapActivity.handleAddressResponse(this.activity, response, 1);
    }
}
