/*
 * Memberless type that GeoObjectCollection holds as its featureMember value.
 */
package com.beldario.appid1670.network.address_search;

public class FeatureMember {
}
