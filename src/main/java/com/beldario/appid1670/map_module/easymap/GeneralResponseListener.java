/*
 * Receives the outcome of a non-Bing address request and always hands it to
 * EasyMapActivity.handleAddressResponse with type 0.
 */
package com.beldario.appid1670.map_module.easymap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class GeneralResponseListener implements RequestListener<Response> {
    final EasyMapActivity activity;

    GeneralResponseListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A failure is passed on as a null response, so one handler sees both outcomes.
        // ParseAddressesTask produces no points for a null response.
        EasyMapActivity.handleAddressResponse(this.activity, null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        EasyMapActivity.handleAddressResponse(this.activity, response, 0);
    }
}
