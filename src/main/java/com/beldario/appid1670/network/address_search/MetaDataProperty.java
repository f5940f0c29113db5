/*
 * Holder for the metaDataProperty level of a geocoder response, wrapping one
 * GeocoderResponseMetaData value with a getter and setter.
 */
package com.beldario.appid1670.network.address_search;

public class MetaDataProperty {

    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData geocoderResponseMetaData) {
        GeocoderResponseMetaData = geocoderResponseMetaData;
    }
}
