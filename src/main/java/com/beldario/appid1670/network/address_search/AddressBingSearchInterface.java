/*
 * Retrofit endpoint for Bing location lookup. It returns the raw Response and leaves reading the
 * body to the caller, and every parameter, maxResults included, is sent as a String.
 */
package com.beldario.appid1670.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {

    @GET("/REST/v1/Locations/")
    public retrofit.client.Response findLocations(
            @Query("query") String query,
            @Query("userLocation") String userLocation,
            @Query("culture") String culture,
            @Query("key") String key,
            @Query("maxResults") String maxResults);
}
