/*
 * Shows the host activity's list of points as markers on an embedded Google map, tracks which
 * marker is selected and keeps the camera position across pauses. onAttach stores the
 * BaseMapActivity host and the icon factory, onCreateView inflates the layout, and
 * onActivityCreated gets the GoogleMap from the MapView and sets up its listeners. onResume
 * rebuilds the markers through reloadMap and then places the camera; onPause saves the camera
 * target and zoom to preferences and clears the map. markerData links each Marker to its point's
 * HashMap so click handlers can find that point's data. A long press stores a new user point in
 * UserTable and reloads the markers through the host.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.GeoPoint;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.marker.MarkerIconFactory;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1670.map_module.route.RouteMapActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapFragment extends Fragment implements
		GoogleMap.OnMarkerDragListener {

	final String tag = "MyMapFragment";
	Logger logger = Helper.getMyLog(MapFragment.class.getName());
	/**
	 * Set in onAttach by casting the activity, so the hosting activity must extend
	 * BaseMapActivity; it supplies mapPoints, needMapCenter and the button and detail-view
	 * helpers.
	 */
	BaseMapActivity host;

	View fragmentView;
	GoogleMap map;
	SupportMapFragment supportFragment;
	RelativeLayout mapContainer;
	
	/**
	 * Last fix reported by the my-location listener; it stays null until the first fix, and until
	 * then moveToMyLocation does nothing.
	 */
	Location myLocation;	
	o tracker;	
	/**
	 * Values are the point rows from host.mapPoints, cast back to HashMap<String, String> on
	 * lookup; cleared together with the map in reloadMap.
	 */
	HashMap<Marker, Object> markerData = new HashMap<Marker, Object>();	
	/**
	 * Marker currently drawn with selected_pin; refreshSelectedIcon gives it back its normal icon
	 * from markerData.
	 */
	Marker selectedMarker;		
	MarkerIconFactory iconFactory;
	MapView mapView;
	MyPreferencesManager preferences;

	public MapFragment() {
	}

	/**
	 * Normal, unselected icon: the factory draws a bitmap from the point's fields, and it is
	 * wrapped as a map descriptor.
	 */
	private BitmapDescriptor createMarkerIcon(HashMap<String, String> pointData) {
		return BitmapDescriptorFactory.fromBitmap(iconFactory.getMarkerBitmap(pointData));
	}

	/**
	 * The position is stored as a decimal string in host.serverId. getMapPoints runs before
	 * reloadMap, so the markers are drawn from host.mapPoints as it stands after that call.
	 */
	private void selectItem(int position) {
		host.serverId = String.valueOf(position);
		host.getMapPoints();
		reloadMap();
	}
        
        private void addUserPoint(LatLng coords) {

            DbManager db = new UserTable(host);        
            ContentValues args = new ContentValues();
            // The random int, which may be negative, is both the row's server_id and the id passed
            // to selectItem, so the host fetches by the id just inserted.
            int random = new Random().nextInt();
            args.put("server_id", random);
            // Rounds to four decimals, e.g. 48.85661, 2.35222 gives "48.8566, 2.3522";
            // String.format uses the default locale, so the decimal separator may be a comma.
            String title = String.format("%.4f",coords.latitude)+", "+String.format("%.4f",coords.longitude);
            args.put("name", title);
            args.put("country", "");
            args.put("city", "");
            args.put("address", "");
            args.put("icon_url", "");
            args.put("latitude", coords.latitude);
            args.put("longitude", coords.longitude);
            args.put("more_info_url", "");
            args.put("favorite", 0);
            args.put("user_point", 1);
            args.put("description", "");
            db.insert(args);
            // The database is closed before selectItem starts the host's refetch.
            db.closeDatabase();
            selectItem(random);
        }


	/**
	 * Does nothing until onActivityCreated has found mapContainer. Otherwise the host binds the
	 * detail view for the point, and the marker is recorded and switched to the selected pin.
	 */
	private void selectMarker(HashMap<String, String> pointData, Marker marker) {
		logger.info("Select marker = " + mapContainer);
		if (mapContainer != null) {
			host.bindMarkerView(pointData, null, map);
			
			selectedMarker = marker;
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.selected_pin));	
		}
	}

	/**
	 * No-op before onAttach; otherwise the host refreshes its data and the map buttons go back to
	 * their hidden, zero-offset layout.
	 */
	private void resetState() {
		if (host != null) {
			host.refreshData();			
			resetMapView();
		}
	}
	
	/**
	 * Every button placement is reset to offset 0; only EasyMapActivity has the extra button
	 * panel.
	 */
	void resetMapView() {		
		host.hideMapButtons();
		host.placeSortButton(0);
		host.placeLocationButton(0);
		if(host instanceof EasyMapActivity) {
			((EasyMapActivity)host).placeButtonPanel(0);
		}
	}
	
	/**
	 * Runs only when the MapView returned a map; the built-in zoom, indoor picker, toolbar and
	 * my-location button are turned off.
	 */
	private void initMap() {
		if (map != null) {
			MapsInitializer.initialize(host);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setIndoorLevelPickerEnabled(false);
			map.getUiSettings().setMapToolbarEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			    @Override
			    public boolean onMyLocationButtonClick() {	    	 
			        if(map.getMyLocation()==null){
			        	Toast.makeText(host, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
			        }	
			        
			        // Returning false lets the map's default my-location behaviour run even after
			        // the toast.
			        return false;
			    }
			});
			
			map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                            @Override
                            public void onMapLongClick(LatLng coords) {
                                // Each long press inserts a new point and reloads every marker.
                                addUserPoint(coords);
                            }
                        });
			
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {				
			    @Override
			    public void onMyLocationChange(Location location) {
			    	myLocation = location;
			    }
			});					
		}
	}
	
	/**
	 * Stored value 0, or no preferences, gives NORMAL; 1 HYBRID, 2 SATELLITE, 3 TERRAIN; any other
	 * value leaves the current type unchanged.
	 */
	private void applyMapType(){		
		int typeId = 0;		
		if(preferences!=null){
			typeId = preferences.loadIntPreferences("map_type_online");
		}
		if( typeId == 0){
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}else if(typeId==1){
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}else if(typeId==2){
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}else if(typeId==3){
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
	}

	/**
	 * Resets host state first, then restores the previous selection's normal icon; selectedMarker
	 * keeps its reference afterwards. An IllegalArgumentException from setIcon is only logged.
	 */
	final void refreshSelectedIcon() {
		resetState();
		if (selectedMarker != null) {
			HashMap<String, String> data = (HashMap<String, String>) markerData
					.get(selectedMarker);
			if (data != null) {
				try {
					selectedMarker.setIcon(createMarkerIcon(data));
				} catch (IllegalArgumentException e) {
					Log.e(tag, ""+e);
				}
			}
		}
	}
	
	private void moveToSavedCenter(){			
		// Two levels closer than the host's border zoom, e.g. border 10 gives zoom 12.
		int markerzoom = host.getBorderZoom() + 2;

		double centerLatitude = 0;
		double centerLongitude = 0;

		String centerLatitudeString = preferences
				.loadStringPreferences("latitude_center");

		Log.d(tag, "centerLatitudeString= " + centerLatitudeString);
		// An empty stored string leaves the coordinate at 0, so with nothing saved the camera goes
		// to 0, 0.
		if (!centerLatitudeString.equals("")) {
			centerLatitude = Double.valueOf(centerLatitudeString);
		}

		String centerLongitudeString = preferences
				.loadStringPreferences("longitude_center");

		Log.d(tag, "centerLongitudeString= " + centerLongitudeString);
		if (!centerLongitudeString.equals("")) {
			centerLongitude = Double.valueOf(centerLongitudeString);
		}

		if (map != null) {
			Log.d(tag, "set camera position");
			LatLng coordinates = new LatLng(centerLatitude, centerLongitude);
			moveCamera(coordinates, markerzoom);
		}
	}

	/**
	 * Only route screens show the distance label; it is made visible even when getRouteDistance
	 * returns null, and then keeps its layout text. A distance "12.3" shows as "12.3 km.".
	 */
	public void showRouteDistance(){
		if(host instanceof RouteMapActivity){
			TextView textView = (TextView)fragmentView.findViewById(R.id.map_fragment_route_distance);
			textView.setVisibility(View.VISIBLE);
			String routeLength = ((RouteMapActivity)host).getRouteDistance();
			if(routeLength!=null){
				textView.setText(routeLength+" km.");
			}
		}
	}
	
	/**
	 * Jumps without animation; does nothing before the map exists.
	 */
	public void moveCamera(LatLng center, int markerzoom){
		if(map!=null){
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center,markerzoom);
                    map.moveCamera(cameraUpdate);
                }
	} 
	
	public void moveToMyLocation(){
		if(myLocation!=null){
			double latitude = myLocation.getLatitude();
			double longitude = myLocation.getLongitude();				    			
			LatLng center = new LatLng(latitude, longitude);				    
                        // Fixed zoom 12 around the last known fix.
                        moveCamera(center,12);
                }
	} 
	
	/**
	 * Needs the map, the host and a point list. A row whose latitude or longitude fails to parse
	 * is skipped, and the click listeners are set again on every call.
	 */
	public void addMarkers(){		
		if(map!=null && host!=null && host.mapPoints!=null){
                    for (int i = 0; i < host.mapPoints.size(); i++) {

                        HashMap<String, String> result = host.mapPoints.get(i);

                        String latitudeString = result.get("latitude");
                        Log.d(tag,"latitudeString = " + latitudeString );	
                        double latitude = 0;
                        try {
                                latitude = Double.valueOf(latitudeString);
                                Log.d(tag,"latitude = " + latitude );
                        } catch (NumberFormatException e) {	
                                Log.d(tag,"latitude NumberFormatException");
                                continue;
                        }
					
                        String longitudeString = result.get("longitude");
                        double longitude = 0;
                        try {
                                longitude = Double.valueOf(longitudeString);
                        } catch (NumberFormatException e) {
                                        continue;
                        }

                        BitmapDescriptor bitmap = createMarkerIcon(result);
                        MarkerOptions markerOptions = new MarkerOptions();
                        LatLng latLng = new LatLng(latitude, longitude);
                        markerOptions.position(latLng);

                        markerOptions.icon(bitmap);

                        Marker marker = map.addMarker(markerOptions);
                        
                        markerData.put(marker, result);
                        // With exactly one point its marker is selected right away, and centred if
                        // the host asked for centring.
                        if(host.mapPoints.size()==1){
                                selectMarker(result, marker);
                                if(host.needMapCenter) moveToPoint();
                        }	
                    }
							
                    // Restores the old icon, records the marker on the host and selects the new
                    // one. Returning false keeps the map's default click handling.
                    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                    refreshSelectedIcon();
                                    host.selectedMarker = marker;
                                    HashMap<String, String> data = (HashMap<String, String>) markerData
                                                    .get(marker);
                                    selectMarker(data, marker);
                                    return false;
                            }
                    };
                    map.setOnMarkerClickListener(markerClickListener);

                    // Tapping empty map only restores the selected marker's normal icon.
                    GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng coords) {	
                                    refreshSelectedIcon();						
                            }
                    };
                    map.setOnMapClickListener(mapClickListener);
		}
	}
	
	public void reloadMap(){
		resetState();	
                if(map!=null){
                    map.clear();
                }
		// Cleared with the map so no entry refers to a removed marker.
		markerData.clear();
		addMarkers();				
	}
        
        /**
         * Checked in order: route favourites prefer the saved camera; then a pending centring
         * request on a non-empty list, cleared so it runs once; then the saved camera; then the
         * saved centre; else the points' centre. A saved latitude, longitude or zoom of 0 counts
         * as not saved.
         */
        public void restoreCameraPosition(){
            
            double latitude = preferences.loadFloatPreferences("last_latitude");
            double longitude = preferences.loadFloatPreferences("last_longitude");
            int altitude = preferences.loadIntPreferences("last_zoom");
                    
            if(host instanceof FavoriteRouteMapActivity 
                    && latitude != 0 && longitude != 0 && altitude !=0){
                moveCamera(new LatLng(latitude, longitude), altitude);
            }else if(host.mapPoints != null && host.mapPoints.size() > 0 && host.needMapCenter){
                host.needMapCenter = false;
                moveToPoint();
            }else if(latitude != 0 && longitude != 0 && altitude !=0){  
                moveCamera(new LatLng(latitude, longitude), altitude);
            }else if(host.mapPoints == null || host.mapPoints.size() <= 0 || map == null){
                        moveToSavedCenter();
            }else{
                moveToPoint();
            }            
        }
        
	/**
	 * Latitude and longitude are narrowed to float and zoom is truncated, e.g. 13.7 becomes 13.
	 */
	protected void saveCameraPosition(){
        	
            if(map!=null){
                preferences.saveFloatPreferences("last_latitude", (float) map.getCameraPosition().target.latitude );
                preferences.saveFloatPreferences("last_longitude", (float) map.getCameraPosition().target.longitude);
                preferences.saveIntPreferences("last_zoom", (int) map.getCameraPosition().zoom);
            }
        }
		
	public void moveToPoint(){
		if(host.mapPoints!=null && host.mapPoints.size() > 0 && map!=null){
			// The centre's altitude is used as the zoom level, truncated to int.
			GeoPoint centerCoordinates = host.getCenterOfMapPoints();
			
			double latitude = centerCoordinates.getLatitude();
			double longitude = centerCoordinates.getLongitude();
			double altitude = centerCoordinates.getAltitude();
			LatLng coordinates = new LatLng(latitude, longitude);
			
			// With no points or no map, the saved centre is used instead.
			moveCamera(coordinates, (int)altitude);
			
		}else{
			moveToSavedCenter();			
		}
	}		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Log.d(tag, "onActivityCreated");
		// These lookups rely on onCreateView having inflated fragmentView.
		mapContainer = (RelativeLayout) fragmentView.findViewById(R.id.map_fragment_google_main);
		
		final LinearLayout layout = (LinearLayout)fragmentView.findViewById(R.id.editable_map_tip_layout);
		
		preferences = new MyPreferencesManager(getActivity());
		
		if(preferences.loadIntPreferences("editable_map_tip")==0){
                    layout.setVisibility(View.GONE);
		}else{
                    layout.setVisibility(View.GONE);
                }
		// Closing stores 1 under editable_map_tip and hides the tip.
		Button closeButton = (Button)fragmentView.findViewById(R.id.editable_map_tip_close);
		closeButton.setOnClickListener(new View.OnClickListener() {					
                    @Override
                    public void onClick(View v) {
                        preferences.saveIntPreferences("editable_map_tip", 1);
                        layout.setVisibility(View.GONE);
                    }
		});
		
		mapView = (MapView) fragmentView.findViewById(R.id.map_fragment_mymap);  
                
		// The MapView gets the saved state first; getMap may give null, which initMap and later
		// callers check.
		mapView.onCreate(savedInstanceState);  
			         
		map = mapView.getMap();

		initMap();
		showRouteDistance();
		
		resetMapView();		
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		Log.d(tag, "onAttach");
		// Throws ClassCastException if the activity is not a BaseMapActivity.
		host = (BaseMapActivity) activity;
		iconFactory = new MarkerIconFactory(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		logger.info("Start MyMapFragment");

		tracker = o.a(host);
		tracker.a(ak.a("map", "online map", "loads", null).a());

		
		// A view kept from an earlier call is detached from its old parent before a new one is
		// inflated.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
		}
		
		try {
			fragmentView = inflater.inflate(R.layout.map_fragment, container,
					false);
			
		} catch (InflateException e) {			
			// On a failed inflate fragmentView keeps its previous value, possibly null.
			logger.log(Level.SEVERE, "InflateException", e);
		}		

		// A retained instance keeps its fields across activity recreation; onAttach sets host
		// again each time.
		setRetainInstance(true);	

		return fragmentView;

	}
	
	@Override
	public void onDestroy() {
		mapView.onDestroy();  
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (supportFragment != null && getFragmentManager() != null && getFragmentManager().beginTransaction() != null) {
			try {
				getFragmentManager().beginTransaction().remove(supportFragment).commit();
				supportFragment = null;
				logger.info("supportMapFragment removed");
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Unknown exception", e);
			}
		}
		// Detaches the view so a later onCreateView can inflate into a new container.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null) {
				parent.removeView(fragmentView);
			}
			logger.info("fragmentView removed");

		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	/**
	 * The camera is saved before the map is cleared and the my-location layer turned off, so
	 * onResume can return to the same spot; the markers are rebuilt there.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();		
		Log.d(tag, "onPause");
		saveCameraPosition();
		
		if (map!=null) {
                    map.clear();
                    Log.d(tag, "map.setMyLocationEnabled(false)");
                    map.setMyLocationEnabled(false);
		}	
		resetState();
	}

	@Override
	public void onResume() {
            mapView.onResume();
            super.onResume();

            Log.d(tag, "onResume");
            
            // Markers are rebuilt before the camera is placed; with a single point, addMarkers may
            // already have centred it.
            reloadMap();
            restoreCameraPosition();
                            
            if (map!=null) {
                    map.setMyLocationEnabled(true);

                    // A stored value of 1 turns traffic on; any other value turns it off.
                    if(preferences.loadIntPreferences("map_is_traffic_on")==1){
                            map.setTrafficEnabled(true);
                    }else{
                            map.setTrafficEnabled(false);
                    }
                    applyMapType();
            }		
                        
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		final String BUG_19917_WORKAROUND = "WORKAROUND_FOR_BUG_19917_KEY";
		final String BUG_19917_WORKAROUND_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
	    outState.putString(BUG_19917_WORKAROUND, BUG_19917_WORKAROUND_VALUE);
	    super.onSaveInstanceState(outState);

	}
}
