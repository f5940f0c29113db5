/*
 * An empty class; it holds no state and defines no behavior.
 */
package com.beldario.appid1670.network.city_changer;

public class CityChangerContributor {
}
