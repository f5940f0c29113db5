/*
 * Retrofit endpoint that fetches flight search results, sending the search id as the uuid query
 * parameter.
 */
package com.beldario.appid1670.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {

    @GET("/v1/flight_search_results")
    public FlightsGetResultContributor.List getSearchResults(@Query("uuid") String uuid);

}
