// Stand-in for the Google Maps Android API v2 GoogleMap. It draws nothing and reaches no
// server: it keeps the markers, camera, map type, traffic and location flags and the
// listeners the app sets, so the app's code runs and a test can read them and call a listener.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<Marker>();
    public final UiSettings uiSettings = new UiSettings();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    public int mapType = MAP_TYPE_NORMAL;
    public boolean trafficEnabled;
    public boolean myLocationEnabled;
    /** The device's location; none unless a test gives one. */
    public Location myLocation;
    /**
     * Nothing here ever calls these listeners; a test must call them itself, where the library
     * calls them on taps and location changes.
     */
    public OnMarkerClickListener markerClickListener;
    public OnMapClickListener mapClickListener;
    public OnMapLongClickListener mapLongClickListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;
    public OnMyLocationChangeListener myLocationChangeListener;

    public Marker addMarker(MarkerOptions options) {
        // Only position and icon reach the marker; title, snippet and other options are dropped,
        // where the library's marker keeps them.
        Marker marker = new Marker(options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Gives null while the layer is off, where the library throws IllegalStateException.
     */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }
}
