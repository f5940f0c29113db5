/*
 * RoboSpice request that loads the flight search results for one search id. The service that runs
 * it must have FlightsGetResultInterface registered, as FlightsGetResultsService does in onCreate;
 * without that, getService() has no endpoint to call.
 */
package com.beldario.appid1670.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest
        extends RetrofitSpiceRequest<FlightsGetResultContributor.List, FlightsGetResultInterface> {

    private String searchId;

    public FlightsGetResultsRequest(String searchId) {
        super(FlightsGetResultContributor.List.class,
                FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork() {
        return getService().getSearchResults(searchId);
    }

}
