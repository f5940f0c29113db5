// Stand-in for the Google Maps Android API v2 UiSettings: keeps the flags it is given.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControls = true, indoorLevelPicker = true, mapToolbar = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
