/*
 * Reuses the vector map download and changes four things: its own handler, the raster type, a URL
 * with ".zip" swapped for ".mbtiles", and a file named after the map with that extension.
 */
package com.beldario.appid1670.map_module;

import android.os.Handler;

import com.beldario.appid1670.helper.DownloadHelper;

/**
 * The same service for the raster map: the .mbtiles file beside the vector zip on the server.
 */
public class DownloadRastrMapService extends DownloadVectorMapService {

	@Override
	Handler createHandler() {
		return new RastrMapServiceHandler(this);
	}

	@Override
	int type() {
		return DownloadHelper.RASTER_MAP;
	}

	@Override
	String url(String mapUrl) {
		// Replaces every ".zip" in the URL, not only the one at the end; "maps/city.zip" becomes
		// "maps/city.mbtiles".
		return mapUrl.replace(".zip", ".mbtiles");
	}

	@Override
	String fileName(String mapName) {
		return mapName + ".mbtiles";
	}
}
