package com.beldario.appid1670.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

/**
 * Reads a response body whole, as UTF-8 text.
 */
public class StringConverter {

    public String fromBody(TypedInput body) throws ConversionException {
        try {
            InputStream in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }
}
