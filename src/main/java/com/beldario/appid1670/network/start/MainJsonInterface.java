/*
 * Retrofit endpoint for api.php that sends action, language and app id as query parameters.
 */
package com.beldario.appid1670.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {
	@GET("/api.php")
	Response getMainMenu(@Query("action") String action, @Query("lang") String lang, @Query("appId") String appId);
}
