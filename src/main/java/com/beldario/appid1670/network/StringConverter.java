/*
 * Turns a retrofit TypedInput into a String by reading its whole stream as UTF-8 and closing it.
 * Any IOException is rethrown as a ConversionException.
 */
package com.beldario.appid1670.network;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

/**
 * Reads a response body whole, as UTF-8 text.
 */
public class StringConverter {

    public String fromBody(TypedInput body) throws ConversionException {
        try {
            InputStream in = body.in();
            String text = IOUtils.toString(in, "UTF-8");
            in.close();
            return text;
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }
}
