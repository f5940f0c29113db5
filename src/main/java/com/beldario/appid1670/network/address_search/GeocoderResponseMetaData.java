package com.beldario.appid1670.network.address_search;

/**
 * The Yandex geocoder's GeocoderResponseMetaData object; no field of it is read.
 */
public class GeocoderResponseMetaData {
}
