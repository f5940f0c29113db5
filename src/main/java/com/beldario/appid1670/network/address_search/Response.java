/*
 * Top-level holder of a geocoder response that wraps one GeoObjectCollection. It is a different
 * type from retrofit.client.Response, which the request classes return.
 */
package com.beldario.appid1670.network.address_search;

public class Response {

    private GeoObjectCollection GeoObjectCollection;

    public GeoObjectCollection getGeoObjectCollection() {
        return GeoObjectCollection;
    }

    public void setGeoObjectCollection(GeoObjectCollection geoObjectCollection) {
        GeoObjectCollection = geoObjectCollection;
    }
}
