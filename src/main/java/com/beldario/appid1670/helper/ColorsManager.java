/*
 * Builds ARGB colors from JSON triples, or black with a given alpha. Also keeps a title color that
 * is cached in memory and persisted through MyPreferencesManager under the key titleColor.
 */
package com.beldario.appid1670.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {
    static final String LOG_TAG = "ColorsManager";

    Context context;
    /**
     * Zero doubles as "not loaded yet", so a saved value of 0 cannot be told apart from no saved
     * value.
     */
    int titleColor = 0;

    public ColorsManager(Context context){
        this.context = context;
    }

    /**
     * Expects a JSONArray whose first three entries print as integers, taken as red, green, blue in
     * that order; a non-numeric entry throws NumberFormatException.
     */
    public static int getColorByArray(Object object, int alpha) {
        JSONArray cArray = (JSONArray) object;
        int red = Integer.valueOf(cArray.get(0).toString());
        int green = Integer.valueOf(cArray.get(1).toString());
        int blue = Integer.valueOf(cArray.get(2).toString());

        return Color.argb(alpha, red, green, blue);
    }

    public static int getDarkColorWithAlpha(int alpha){
        return Color.argb(alpha, 0, 0, 0);
    }

    public int getTitleColor() {
        int result;

        // Reads preferences only on a cache miss. If the stored value is also 0, Color.BLUE is
        // returned while the field stays 0, so the next call reads preferences again.
        if(titleColor!=0){
            result = titleColor;
        } else {
            titleColor = new MyPreferencesManager(context).loadIntPreferences("titleColor");
            if(titleColor==0){
                result = Color.BLUE;
            } else {
                result = titleColor;
            }
        }

        return result;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        new MyPreferencesManager(context).saveIntPreferences("titleColor", this.titleColor);
    }
}
