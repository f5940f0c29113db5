/*
 * Reads a Retrofit response body into a String using StringConverter and logs each step at debug
 * level. It returns null when the response is null, when it has no body, or when conversion throws
 * ConversionException, so callers have to handle a null result.
 */
package com.beldario.appid1670.network;

import android.util.Log;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {

    static final String LOG_TAG = "Network Helper";

    public String getMyBodyString(Response response) {
        String body = null;
        if (response != null) {
            Log.d(LOG_TAG, "response = " + response);
            try {
                StringConverter stringConverter = new StringConverter();
                Log.d(LOG_TAG, "stringConverter = " + stringConverter);
                TypedInput typedInput = response.getBody();
                Log.d(LOG_TAG, "typedInput = " + typedInput);
                if (typedInput != null) {
                    body = stringConverter.fromBody(typedInput);
                    Log.d(LOG_TAG, "body = " + body);
                }
            } catch (ConversionException e) {
                // The exception is swallowed, so body stays null.
                Log.d(LOG_TAG, "ConversionException");
            }
        }
        return body;
    }

}
