package com.beldario.appid1670.map_module;

import java.util.HashMap;

/**
 * One place of a list with its distance from the user in km. Lists sort it in reverse natural
 * order, so the natural order puts recommended places last and then, by sortType (0 distance,
 * 1 name), the farthest place or the name nearest Z last.
 */
public class SearchResult implements Comparable<SearchResult> {

	public static int sortType = 0;

	public HashMap<String, String> data;
	public float distance;
	public boolean recommended;

	public SearchResult(HashMap<String, String> data, float distance, boolean recommended) {
		this.data = data;
		this.distance = distance;
		this.recommended = recommended;
	}

	@Override
	public int compareTo(SearchResult other) {
		if (recommended != other.recommended) {
			return recommended ? 1 : -1;
		}
		if (sortType == 1) {
			return name(other).compareToIgnoreCase(name(this));
		}
		return Float.compare(other.distance, distance);
	}

	private static String name(SearchResult result) {
		String name = result.data.get("name");
		return name == null ? "" : name;
	}
}
