/*
 * Retrofit endpoint for Yandex geocoding. It returns the raw Response, and all six parameters are
 * Strings, including the comma-joined ll and spn pairs.
 */
package com.beldario.appid1670.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {

    @GET("/1.x/")
    public retrofit.client.Response geocode(
            @Query("geocode") String query,
            @Query("format") String format,
            @Query("ll") String ll,
            @Query("spn") String spn,
            @Query("lang") String lang,
            @Query("results") String results);
}
