/*
 * Response model for flight search results: unknown JSON fields are ignored, meta stays a raw map,
 * proposals a raw list.
 */
package com.beldario.appid1670.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlightsGetResultContributor {

    public LinkedTreeMap meta;
    public ArrayList proposals;

    public static class List extends ArrayList<FlightsGetResultContributor> {

    }
}
