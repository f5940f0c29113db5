/*
 * Retrofit endpoint that fetches the app relations list for a language and returns the raw
 * response.
 */
package com.beldario.appid1670.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {
	@GET("/appsRelations/api/getList/module/35561/v/1/")
	Response getAppsRelations(@Query("lang") String lang);
}
