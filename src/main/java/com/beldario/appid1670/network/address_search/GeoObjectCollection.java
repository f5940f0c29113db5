/*
 * Holder for the GeoObjectCollection level of a Yandex geocoder response, pairing one
 * MetaDataProperty with one FeatureMember through getters and setters.
 */
package com.beldario.appid1670.network.address_search;

public class GeoObjectCollection {

    private MetaDataProperty metaDataProperty;
    private FeatureMember featureMember;

    public FeatureMember getFeatureMember() {
        return featureMember;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    public void setFeatureMember(FeatureMember featureMember) {
        this.featureMember = featureMember;
    }

    public void setMetaDataProperty(MetaDataProperty metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }
}
