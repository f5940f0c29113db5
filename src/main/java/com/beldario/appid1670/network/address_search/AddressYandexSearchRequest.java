/*
 * RoboSpice request that geocodes a free-text query near a point and returns the raw Retrofit
 * Response for the caller to read.
 */
package com.beldario.appid1670.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressYandexSearchRequest
        extends RetrofitSpiceRequest<retrofit.client.Response, AddressYandexSearchInterface> {

    private String query;
    private String lang;
    private String ll;

    public AddressYandexSearchRequest(String query, String latitude, String longitude, String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // Longitude comes first: latitude "55.75" with longitude "37.61" gives ll "37.61,55.75".
        ll = longitude + ',' + latitude;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        // The format is fixed to JSON, which is the shape YandexResultParser reads.
        return getService().geocode(query, "json", ll, "5,5", lang, "2");
    }
}
