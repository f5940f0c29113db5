package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.map_module.marker.MarkerIconFactory;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The offline map tab: the downloaded mapsforge map with the screen's places, routes drawn from
 * the offline GraphHopper graphs, or the download offer while the map is missing.
 */
public class OfflineMapFragment extends Fragment {
	BaseMapActivity host;
	public View mapLayout;
	View offerLayout;
	ProgressBar progressBar;
	MapView mapView;
	MapFile mapFile;
	public final List<Marker> markers = new ArrayList<Marker>();
	public Polyline routeLine;
	/** Set while the purchase prompt's buy flow runs. */
	public boolean purchaseRequested;
	String travelMode = "car";
	GraphHopper graphHopper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseMapActivity) activity;
		AndroidGraphicFactory.createInstance(activity.getApplication());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.offline_map, container, false);
		mapLayout = view.findViewById(R.id.offline_map_layout);
		offerLayout = view.findViewById(R.id.offline_map_offer);
		progressBar = (ProgressBar) view.findViewById(R.id.offline_map_progress);
		((TextView) view.findViewById(R.id.offline_map_offer_text)).setText(getString(R.string.download_map)
				+ " " + Math.round(host.getOfflineMapFileSize() / 1024 / 1024) + " Mb");
		view.findViewById(R.id.offline_map_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.startOfflineDownload();
			}
		});
		mapView = null;
		mapFile = null;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getMapFile().exists()) {
			host.showPurchaseDialog();
			reloadMap();
		} else {
			showDownloadOffer();
		}
		resetMapView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mapView != null) {
			mapView.destroyAll();
			mapView = null;
		}
	}

	File getMapFile() {
		return host.getMapFile(host.getOfflineMapName());
	}

	public void showDownloadOffer() {
		mapLayout.setVisibility(View.GONE);
		offerLayout.setVisibility(View.VISIBLE);
	}

	/** A download has begun: the offer shows its progress instead of the button. */
	public void hideMapButtons() {
		offerLayout.findViewById(R.id.offline_map_download).setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		host.downloadHelper.showProgress(progressBar, null, null, DownloadHelper.VECTOR_MAP);
	}

	/** Opens the map file when it is there and puts the screen's places on it. */
	public void reloadMap() {
		if (mapLayout == null || !getMapFile().exists()) {
			return;
		}
		offerLayout.setVisibility(View.GONE);
		mapLayout.setVisibility(View.VISIBLE);
		if (mapView == null) {
			mapView = new MapView(host);
			TileCache tileCache = AndroidUtil.createTileCache(host, "offlinemap",
					mapView.getModel().displayModel.getTileSize(), 1f,
					mapView.getModel().frameBufferModel.getOverdrawFactor());
			mapFile = new MapFile(getMapFile());
			TileRendererLayer tiles = new TileRendererLayer(tileCache, mapFile,
					mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
			tiles.setXmlRenderTheme(InternalRenderTheme.DEFAULT);
			mapView.getLayerManager().getLayers().add(tiles);
			((ViewGroup) mapLayout).addView(mapView);
			showDefaultArea();
		}
		refreshMarkers();
	}

	private void refreshMarkers() {
		for (Marker marker : markers) {
			mapView.getLayerManager().getLayers().remove(marker);
		}
		markers.clear();
		if (host.mapPoints == null) {
			return;
		}
		MarkerIconFactory iconFactory = new MarkerIconFactory(host);
		for (int i = 0; i < host.mapPoints.size(); i++) {
			final HashMap<String, String> point = host.mapPoints.get(i);
			LatLong position;
			try {
				position = new LatLong(Double.parseDouble(point.get("latitude")), Double.parseDouble(point.get("longitude")));
			} catch (RuntimeException e) {
				continue;
			}
			Marker marker = new Marker(position, AndroidGraphicFactory.convertToBitmap(iconFactory.getMarkerDrawable(point)), 0, 0) {
				@Override
				public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
					if (contains(layerXY, tapXY)) {
						host.bindMarkerView(point, mapView, null);
						return true;
					}
					return false;
				}
			};
			markers.add(marker);
			mapView.getLayerManager().getLayers().add(marker);
		}
	}

	public void showAllMarkers() {
		List<LatLong> positions = new ArrayList<LatLong>();
		for (Marker marker : markers) {
			positions.add(marker.getLatLong());
		}
		show(new BoundingBox(positions));
	}

	/** The whole area of the map file. */
	public void showDefaultArea() {
		if (mapFile != null) {
			show(mapFile.boundingBox());
		}
	}

	private void show(BoundingBox area) {
		if (mapView == null) {
			return;
		}
		mapView.getModel().mapViewPosition.setCenter(area.getCenterPoint());
		if (mapView.getDimension() != null) {
			mapView.getModel().mapViewPosition.setZoomLevel(LatLongUtils.zoomForBounds(mapView.getDimension(), area,
					mapView.getModel().displayModel.getTileSize()));
		}
	}

	public void moveToMyLocation() {
		Location location = host.locationProvider.getLocation();
		if (location != null && mapView != null) {
			mapView.getModel().mapViewPosition.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
		}
	}

	/** The screen's tap state is cleared: the info window closes and the buttons are placed again. */
	void refreshSelectedIcon() {
		host.refreshData();
	}

	void resetMapView() {
		host.hideMapButtons();
		host.placeLocationButton(0);
		host.placeMapButton(0);
	}

	/** Routes go over the graph of this travel mode ("foot" or "car") from now on. */
	public void setMapFile(String travelMode) {
		this.travelMode = travelMode;
		graphHopper = null;
	}

	public boolean isMapReady() {
		return mapView != null && mapFile != null;
	}

	/**
	 * Draws the offline route between the two points and shows it whole. Routing runs on the
	 * caller's thread; the drawing is handed to the UI thread.
	 */
	public void moveToCenter(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		final List<LatLong> path = new ArrayList<LatLong>();
		GHResponse response = route(fromLatitude, fromLongitude, toLatitude, toLongitude);
		if (response != null && !response.hasErrors()) {
			PointList points = response.getPoints();
			for (int i = 0; i < points.getSize(); i++) {
				path.add(new LatLong(points.getLatitude(i), points.getLongitude(i)));
			}
		}
		if (path.isEmpty()) {
			return;
		}
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drawRoute(path);
				show(new BoundingBox(path));
			}
		});
	}

	private GHResponse route(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		try {
			if (graphHopper == null) {
				// The car graph stands beside the .map file; the foot graph below it, under the map's name.
				File graph = getMapFile().getParentFile();
				if (travelMode.equals("foot")) {
					graph = new File(graph, host.getOfflineMapName());
				}
				graphHopper = new GraphHopper().forMobile();
				graphHopper.setCHShortcuts("fastest");
				graphHopper.load(graph.getAbsolutePath());
			}
			return graphHopper.route(new GHRequest(fromLatitude, fromLongitude, toLatitude, toLongitude));
		} catch (RuntimeException e) {
			graphHopper = null;
			return null;
		}
	}

	/** The route map: its points joined in their order. */
	public void updateRoute() {
		if (mapView == null || host.mapPoints == null) {
			return;
		}
		List<LatLong> path = new ArrayList<LatLong>();
		for (Marker marker : markers) {
			path.add(marker.getLatLong());
		}
		drawRoute(path);
	}

	private void drawRoute(List<LatLong> path) {
		if (mapView == null) {
			return;
		}
		if (routeLine != null) {
			mapView.getLayerManager().getLayers().remove(routeLine);
		}
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
		paint.setStyle(Style.STROKE);
		routeLine = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
		routeLine.getLatLongs().addAll(path);
		mapView.getLayerManager().getLayers().add(routeLine);
	}
}
