/*
 * Runs a map screen that swaps one fragment container between a list, an online map and an offline
 * map. The string mapTrigger picks the mode, and the three tab views wired in onCreate change it.
 * Subclasses supply the points, the list adapter and the marker views through the abstract
 * methods. refreshMapData, applyMapTrigger and toggleSortType reload points, sort them by the
 * current location and push them into the adapter and the map fragments. startOfflineDownload
 * queues the offline map zip, unzipOfflineMap extracts it once its length matches the stored size,
 * and checkOfflineMapState re-checks the file on every resume. onCreate must run first because it
 * creates the helpers, views and fragments every other method uses.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.b.a.a.ak;
import com.beldario.appid1670.R;
import com.beldario.appid1670.billing.BillingHelper;
import com.beldario.appid1670.helper.ActivityInterface;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.GeoPoint;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.helper.UnZipHelper;
import com.beldario.appid1670.map_module.contact_page.NormalContactPageActivity;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1670.views.BigCircleView;
import com.beldario.appid1670.views.SmallCircleView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The concrete type is tested with instanceof (EasyMapActivity, MapActivity,
 * AttractionsRouteMapActivity) to choose layouts and call subclass hooks, so behaviour depends on
 * which subclass is running.
 */
public abstract class BaseMapActivity extends SubActivity implements ActivityInterface {
	public String mapType;
	protected String serverId;
	protected MapListViewFragment listFragment;
	/**
	 * Tells showSelectedFragment what to show; the code uses "list", "online_map" and
	 * "offline_map", and the screen starts on the list.
	 */
	protected String mapTrigger = "list";
	protected ListView listView;
	protected RelativeLayout mainLayout;
	protected LinearLayout textQueryLayout;
	protected TextView textQuery;
	public AppCompatDelegate supportActionBarDelegate;
	protected BillingHelper billingManager;
	FragmentManager fragmentManager;
	FrameLayout fragmentContainer;
	LinearLayout listTabContainer;
	LinearLayout offlineTabContainer;
	LinearLayout mapTabContainer;
	LinearLayout switcherLayout;
	TextView listTab;
	TextView mapTab;
	TextView offlineTab;
	protected int titleColor;
	ProgressBar progressBar;
	public MapFragment onlineMapFragment;
	public OfflineMapFragment offlineMapFragment;
	/**
	 * onCreate replaces this with the "url" extra, or with "0" when the intent has no extras;
	 * downloadJSON builds a preference key from it.
	 */
	public String mapUrl = "";
	/**
	 * This class never assigns it; it reads it for sorting and centering, and clears it on a
	 * repeat list-tab tap in EasyMapActivity.
	 */
	public SparseArray<HashMap<String, String>> mapPoints;
	
	protected MapHelper mapHelper;
	/**
	 * Created and registered in startOfflineDownload; onDestroy unregisters it when it is
	 * non-null.
	 */
	MapForgeDownloadReceiver downloadReceiver;
	
	public Marker selectedMarker;
	Logger logger = Helper.getMyLog(BaseMapActivity.class.getName());

	/**
	 * Set from the "isRoutingShow" extra; showPurchaseDialog consumes it once, skipping one prompt
	 * and resetting it to false.
	 */
	protected boolean routingShown = false;
	/**
	 * Set from the "is_need_map_center" extra, or set to true by the big button in list mode
	 * before restoreMapTrigger.
	 */
	protected boolean needMapCenter = false;
	/**
	 * Set to true in onCreate only when the "offline_map_access" preference is 1, and never reset
	 * in this class.
	 */
	protected boolean offlineAccessGranted;
	protected InfoWindowHelper infoWindowHelper;
	
	/**
	 * Created at most once by loadBannerAd, then paused, resumed and destroyed along with the
	 * activity.
	 */
	private AdView adView;
	protected LocationProvider locationProvider;
	
	protected DownloadHelper downloadHelper;
	
	final String logTag = "SuperMapActivity";
    final String sessionTag = "'" + logTag;

    final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
    
	/**
	 * Counts as missing when the .map file is absent or the stored name is empty; with an empty
	 * name the path ends in "/mobotex/-gh/.map", and the empty-name test still reports missing
	 * even if that file exists.
	 */
	private boolean isOfflineMapMissing() {
		String mapFileName = this.getOfflineMapName();
		File mapFile = this.getMapFile(mapFileName);
		if (!mapFile.exists() || mapFileName.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	SmallCircleView smallCircleButton;
	BigCircleView bigCircleButton;
	SmallCircleView locationButton;
	
	/**
	 * Pixel sizes that onCreate derives from dp, used by the place*Button methods; they stay 0
	 * until onCreate finishes.
	 */
	int smallGapPx;
	int circleMarginPx;
	int rightMarginPx;
	int adBannerOffsetPx;
	int secondCircleOffsetPx;
	int bottomOffsetPx;
	
	protected abstract BaseAdapter getListAdapter();
	
	protected abstract void handleLocation(Location mapCenter, CircleView smallCircleView, CircleSmallView locationCircleView);
	
	protected abstract void bindMarkerView(HashMap<String, String> map, View markerView, GoogleMap googleMap);
	
	protected abstract void refreshData();
	
	// center point between two coordinates, with the zoom level stored as altitude
	protected GeoPoint getCenterPoint(final double lat1, final double lng1, final double lat2, final double lng2) {
		double smallLat;
		double bigLat;
		
		// Ordering each pair makes the midpoint and the spans independent of argument order; e.g.
		// (10.1, 20.4) and (10.0, 20.0) give center (10.05, 20.2), spans 0.1 and 0.4, and zoom 10
		// from calculateZoomLevel.
		if (lat1 > lat2) {
			smallLat = lat2;
			bigLat = lat1;
		} else {
			smallLat = lat1;
			bigLat = lat2;
		}
		
		double smallLng;
		double bigLng;
		
		if (lng1 > lng2) {
			smallLng = lng2;
			bigLng = lng1;
		} else {
			smallLng = lng1;
			bigLng = lng2;
		}
		
		double midLat = (bigLat + smallLat) / 2;
		double midLng = (bigLng + smallLng) / 2;

		GeoPoint result = new GeoPoint(midLat, midLng);
		
		int zoomAltitude = calculateZoomLevel(bigLat, smallLat, bigLng, smallLng);
		result.setAltitude(zoomAltitude);

		return result;
	}
	
	protected abstract SparseArray<HashMap<String, String>> getMapPoints();
	
	/**
	 * Runs after the search screen returns. The marker id is kept as serverId, and the view
	 * switches to the online map only when the list is showing; from either map mode the current
	 * fragment stays.
	 */
	public void onSearchResult(int markerId) {
		mapType = "Normal";
		serverId = String.valueOf(markerId);

		if (mapTrigger.equals("list")) {
			mapTrigger = "online_map";
			styleMapTab();
			showSelectedFragment();
		}
	}
	
	@Override
	public void downloadJSON() {
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(BaseMapActivity.this);

		// The key is "map_url_" plus mapUrl, e.g. "map_url_0" when the activity started without
		// extras; an empty stored value means no request is made.
		String mapURL = myPreferencesManager.loadStringPreferences("map_url_" + mapUrl);

		MyTaskGet myTaskGet = new MyTaskGet(BaseMapActivity.this, "MapActivity", null);

		if (!mapURL.equals("")) {
			myTaskGet.execute(mapURL);
		}
	}

	/**
	 * Re-reads the points and refreshes only the fragments that are currently visible; in map mode
	 * the small circle button calls this.
	 */
	public void refreshMapData()  {
		Log.d(logTag, "server id = " + serverId);
		Log.d(logTag, "map id = " + mapUrl);
		
		// Called for its side effects; the returned array is not used here, and the list path
		// below reads this.mapPoints instead.
		getMapPoints();
		
		if (listFragment != null && listFragment.isVisible()) {
			BaseAdapter mapAdapter = getListAdapter();
			
			// Other adapter types are left to the subclass through handleLocation, which gets null
			// for both circle views.
			if (mapAdapter != null && mapAdapter instanceof MapListAdapter) {
				((MapListAdapter)mapAdapter).updateItems(mapHelper.sortMarkers(locationProvider.getLocation(), this.mapPoints));
			} else {
				handleLocation(locationProvider.getLocation(), null, null);
			}	
		}
		
		if (onlineMapFragment != null && onlineMapFragment.isVisible()) {
			onlineMapFragment.reloadMap();
			onlineMapFragment.moveToPoint();
		}
		
		if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
			offlineMapFragment.reloadMap();
			// With markers the offline map fits them all; an empty result falls back to the
			// default area.
			if (offlineMapFragment.markers.size() > 0) {
				offlineMapFragment.showAllMarkers();
			} else {
				offlineMapFragment.showDefaultArea();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.info("Get request to onActivityResult");
		// 133 is the request code onCreate uses for SearchActivity. The returned
		// "search_server_id" string is parsed to an int, so a non-numeric value throws
		// NumberFormatException.
		if(requestCode == 133 && resultCode == Activity.RESULT_OK) {
			onSearchResult(Integer.valueOf(data.getStringExtra("search_server_id")));
		}

		// Results for 1001 go to the billing helper whatever resultCode is.
		if (requestCode == 1001) {
			billingManager.handlePurchaseResult(resultCode, data);
		}
	}

	public void cancelDownload() {
		downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
	}

	protected void hideMapButtons() {
		bigCircleButton.setVisibility(View.GONE);
		smallCircleButton.setVisibility(View.GONE);
		locationButton.setVisibility(View.GONE);
	}

	public void startOfflineDownload() {
		Log.d(logTag, "startDownload");

		String fileName = getOfflineMapName();

		// The receiver gets the helper and the stored map name; onDestroy unregisters the one held
		// in downloadReceiver.
		downloadReceiver = new MapForgeDownloadReceiver(this, downloadHelper, fileName);

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(downloadReceiver, filter);

		// The size comes from "offline_map_file_size_v2" and is 0 when unset; unzipOfflineMap
		// later compares the zip length against the same value.
		float mapFileDataSize = getOfflineMapFileSize();
		// The ".zip" suffix is added back here, so the stored name without extension also names
		// the zip. The vector type matches the one cancelDownload stops.
		downloadHelper.beginDownload(mapFileDataSize, getOfflineMapUrl(), fileName + ".zip", DownloadHelper.VECTOR_MAP, true);
		
		// EasyMapActivity hears about the start only after the download has been queued.
		if (this instanceof EasyMapActivity) {
			((EasyMapActivity)this).onDownloadStarted();
		}
	}

	private String getOfflineMapUrl() {
		String mapURL = myPreferencesManager.loadStringPreferences("offline_map_url");
		// Every ".zip" in the stored URL becomes "-v2.zip", e.g. "city.zip" becomes "city-v2.zip";
		// a URL without ".zip" comes back unchanged.
		mapURL = mapURL.replace(".zip", "-v2.zip");
		return mapURL;
	}
	
	protected String getOfflineMapName() {
		// Removes every ".zip", e.g. "city.zip" gives "city", which getMapFile turns into
		// city-gh/city.map and unzipOfflineMap into city.zip.
		return myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
	}

	/**
	 * Runs on every resume. When the file is missing, a visible offline fragment shows its
	 * download offer; otherwise that fragment's map layout is made visible. EasyMapActivity is
	 * notified in both cases.
	 */
	public void checkOfflineMapState() {
		if (isOfflineMapMissing()) {
			Log.d(logTag, "Offline map NOT exist");
			if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
				offlineMapFragment.showDownloadOffer();
			}
			if (this instanceof EasyMapActivity) {
				EasyMapActivity easyMapActivity = (EasyMapActivity)this;
				easyMapActivity.onOfflineMapMissing();
				easyMapActivity.updateMapButtons();
			}
		} else {
			Log.d(logTag, "Offline map exist");
			
			if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
				if (offlineMapFragment.mapLayout != null) {
					offlineMapFragment.mapLayout.setVisibility(View.VISIBLE);
				}
			}
			if (this instanceof EasyMapActivity) {
				EasyMapActivity easyMapActivity = (EasyMapActivity)this;
				easyMapActivity.onOfflineMapAvailable();
			}
		}
	}

	/**
	 * The active tab gets a white container and opaque white text; the other two keep the title
	 * colour with white text at alpha 153 of 255, about 60 percent. styleMapTab and
	 * styleOfflineTab follow the same pattern.
	 */
	protected void styleListTab() {
		listTabContainer.setBackgroundColor(Color.WHITE);
		offlineTabContainer.setBackgroundColor(titleColor);
		mapTabContainer.setBackgroundColor(titleColor);
		
		listTab.setTextColor(Color.argb(255, 255, 255, 255));
		mapTab.setTextColor(Color.argb(153, 255, 255, 255));
		offlineTab.setTextColor(Color.argb(153, 255, 255, 255));
	}

	protected boolean shouldShowAds() {
		final MyPreferencesManager manager = this.myPreferencesManager;
		final String isShowAds = manager.loadStringPreferences("is_show_ads");
		final int offlineMapAccess = manager.loadIntPreferences("offline_map_access");
		final String admobBanner = manager.loadStringPreferences("admob_number_banner");

		// Ads need all three: the show flag equal to "1", offline access not bought (value 0), and
		// a non-empty banner unit id. A purchase that sets access to 1 therefore hides them.
		return isShowAds.equals("1") && offlineMapAccess == 0 && !admobBanner.equals("");
	}
	
	protected void styleMapTab() {
		listTabContainer.setBackgroundColor(titleColor);
		offlineTabContainer.setBackgroundColor(titleColor);
		mapTabContainer.setBackgroundColor(Color.WHITE);

		listTab.setTextColor(Color.argb(153, 255, 255, 255));
		mapTab.setTextColor(Color.argb(255, 255, 255, 255));
		offlineTab.setTextColor(Color.argb(153, 255, 255, 255));
	}
	
	protected void styleOfflineTab() {
		listTabContainer.setBackgroundColor(titleColor);
		offlineTabContainer.setBackgroundColor(Color.WHITE);
		mapTabContainer.setBackgroundColor(titleColor);

		listTab.setTextColor(Color.argb(153, 255, 255, 255));
		mapTab.setTextColor(Color.argb(153, 255, 255, 255));
		offlineTab.setTextColor(Color.argb(255, 255, 255, 255));
	}

	/**
	 * Goes back to whichever map mode showSelectedFragment last saved; only the two map modes
	 * write "is_online_map_last", so this never restores the list.
	 */
	public void restoreMapTrigger() {
		boolean isOnlineMapLast = myPreferencesManager.loadBooleanPreferences("is_online_map_last");
		if (isOnlineMapLast) {
			mapTrigger = "online_map";
		} else {
			mapTrigger = "offline_map";
		}
		showSelectedFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View activityView;
		
		// EasyMapActivity uses its own layout. The inflated view goes first in the drawer so the
		// later findViewById calls reach its children.
		if (this instanceof EasyMapActivity) {
			activityView = inflater.inflate(R.layout.easy_map, null, false);
		} else {
			activityView = inflater.inflate(R.layout.map, null, false);
		}
		
		mDrawer.addView(activityView, 0);

		logger.info("Start SuperMapActivity");
		
		easyTracker.a(ak.a("map", "loads counter", "loads", null).a());

		mapHelper = new MapHelper(myPreferencesManager);
		
		// Only the exact value 1 grants offline access; any other value leaves the flag false.
		if (myPreferencesManager.loadIntPreferences("offline_map_access") == 1) {
			offlineAccessGranted = true;
		}
		
		billingManager = new BillingHelper(this, false);
		
		billingManager.startDelayedQuery();
		
		// Stays empty when there are no extras, so the second showSelectedFragment call below is
		// skipped.
		String mapTriggerFromApp = "";

		mainLayout = (RelativeLayout) this.findViewById(R.id.map_main);

		locationProvider = new LocationProvider(this, sessionTag);

		infoWindowHelper = new InfoWindowHelper(this, mainLayout, locationProvider);
		
		Bundle extras = this.getIntent().getExtras();

		// The search and routing screens open on top straight away; the search result comes back
		// through onActivityResult with code 133.
		if (extras != null) {
			mapUrl = extras.getString("url");
			serverId = extras.getString("server_id");
			needMapCenter = extras.getBoolean("is_need_map_center");
			boolean isShowSearch = extras.getBoolean("isNeedShowSearch");
			boolean backToMainMenu = extras.getBoolean("backToMainMenu");
			if (isShowSearch) {
				Intent intent = new Intent(this, SearchActivity.class);

				if (backToMainMenu) {
					intent.putExtra("backToMainMenu", true);
				}

				this.startActivityForResult(intent, 133);
			}

			routingShown = extras.getBoolean("isRoutingShow");
			if (routingShown) {
				// Routing forces the user map-type setting to 2, which resolveMapType then returns
				// when the intent gives no type of its own.
				myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);
				Intent intent = new Intent(this, RoutingActivity.class);

				if (backToMainMenu) {
					intent.putExtra("backToMainMenu", true);
				}

				this.startActivityForResult(intent, 174);
			}

			mapTriggerFromApp = extras.getString("map_trigger");
		} else {
			mapUrl = "0";
		}

		progressBar = (ProgressBar) this.findViewById(R.id.map_indeterminate_bar);

		getMapPoints();

		fragmentManager = this.getSupportFragmentManager();
		
		switcherLayout = (LinearLayout)this.findViewById(R.id.map_switcher_layout);
		textQueryLayout = (LinearLayout)this.findViewById(R.id.map_text_query_layout);
		textQueryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseMapActivity.this.applyMapTrigger(null);
			}
		});
		
		textQuery = (TextView)this.findViewById(R.id.map_text_query);
		
		// Each fragment is created once and reused by the replace transactions in
		// showSelectedFragment.
		if (onlineMapFragment == null) {
			onlineMapFragment = new MapFragment();
		}
		
		// setting up list
        if (listFragment == null) {
        	listFragment = new MapListViewFragment();
        }
        
        if (offlineMapFragment == null) {
        	offlineMapFragment = new OfflineMapFragment();
        }
        
        fragmentContainer = (FrameLayout)this.findViewById(R.id.map_fragment_container);
		
		listTabContainer = (LinearLayout)this.findViewById(R.id.map_switch_to_list_container);
		offlineTabContainer = (LinearLayout)this.findViewById(R.id.map_switch_to_offline_map_container);
		mapTabContainer = (LinearLayout)this.findViewById(R.id.map_switch_to_map_container);
		
		ColorsManager colorsManager = new ColorsManager(this);
        titleColor = colorsManager.getTitleColor();
        
        listTab = (TextView)this.findViewById(R.id.map_switch_to_list);
        
        // Each tab gets its own state list: LightBlue while pressed, title colour otherwise. The
        // pressed entry is added before the wildcard because a StateListDrawable uses the first
        // entry that matches.
        ColorDrawable normalList = new ColorDrawable(titleColor);
        ColorDrawable pressedList = new ColorDrawable(this.getResources().getColor(R.color.LightBlue));
        
        StateListDrawable listStateListDrawable = new StateListDrawable();
        listStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedList);
        listStateListDrawable.addState(StateSet.WILD_CARD, normalList);
        
        // setBackground exists from Jelly Bean on; older versions fall back to
        // setBackgroundDrawable.
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
    		listTab.setBackground(listStateListDrawable);
    	} else {
    		listTab.setBackgroundDrawable(listStateListDrawable);
    	}
		
		if (this instanceof EasyMapActivity) {
			String directoryText = this.getString(R.string.directory);
			listTab.setText(directoryText.toUpperCase());
		} else {
			listTab.setText(listTab.getText().toString().toUpperCase());
		}
		
		logger.info("mapTrigger is " + mapTrigger);
		
		listTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while another tab is active switches to the list. A tap on the list that
				// is already active, in EasyMapActivity, clears the points and resets the category
				// instead.
				if (!mapTrigger.equals("list")) {
					mapTrigger = "list";
					showSelectedFragment();
				} else {
					if (BaseMapActivity.this instanceof EasyMapActivity) {
						if (BaseMapActivity.this.mapPoints != null) {
							BaseMapActivity.this.mapPoints.clear();
						}
						EasyMapActivity mapActivity = (EasyMapActivity)BaseMapActivity.this;
						mapActivity.resetCategory();
						mapActivity.reloadList();
					}
				}
			}
		});
		
		mapTab = (TextView)this.findViewById(R.id.map_switch_to_map);
		
		ColorDrawable normalMap = new ColorDrawable(titleColor);
		ColorDrawable pressedMap = new ColorDrawable(this.getResources().getColor(R.color.LightBlue));
        
		StateListDrawable mapStateListDrawable = new StateListDrawable();
        mapStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedMap);
        mapStateListDrawable.addState(StateSet.WILD_CARD, normalMap);
        
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
    		mapTab.setBackground(mapStateListDrawable);
    	} else {
    		mapTab.setBackgroundDrawable(mapStateListDrawable);
    	}
        
		mapTab.setText(mapTab.getText().toString().toUpperCase());
		
		mapTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mapTrigger.equals("online_map")) {
					mapTrigger = "online_map";
					showSelectedFragment();
				}
			}
		});
		
		offlineTab = (TextView)this.findViewById(R.id.map_switch_to_offline_map);
		
		ColorDrawable normalOffline = new ColorDrawable(titleColor);
		ColorDrawable pressedOffline = new ColorDrawable(this.getResources().getColor(R.color.LightBlue));
        
		StateListDrawable offlineStateListDrawable = new StateListDrawable();
        offlineStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedOffline);
        offlineStateListDrawable.addState(StateSet.WILD_CARD, normalOffline);
        
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
        	offlineTab.setBackground(offlineStateListDrawable);
    	} else {
    		offlineTab.setBackgroundDrawable(offlineStateListDrawable);
    	}
        
		offlineTab.setText(offlineTab.getText().toString().toUpperCase());
		
		offlineTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mapTrigger.equals("offline_map")) {
					mapTrigger = "offline_map";
					showSelectedFragment();
				}
			}
		});

        // The first call shows the default list. If the intent named a trigger, that trigger is
        // applied and shown again, replacing the list.
        showSelectedFragment();

        if (mapTriggerFromApp != null && !mapTriggerFromApp.equals("")) {
			mapTrigger = mapTriggerFromApp;
			showSelectedFragment();
		}
        
        // downloader settings
        this.downloadHelper = new DownloadHelper(this);
        
        smallCircleButton = (SmallCircleView)findViewById(R.id.easy_map_circle_small);
        bigCircleButton = (BigCircleView)findViewById(R.id.easy_map_circle);
        locationButton = (SmallCircleView)findViewById(R.id.easy_map_circle_small_second);
        
        Helper helper = new Helper(this);
        
        // Converts 3, 16, 24, 50, 72 and 80 dp through Helper.dipToPixel and truncates each result
        // to an int.
        smallGapPx = (int)helper.dipToPixel(3);
		circleMarginPx = (int)helper.dipToPixel(16);
		rightMarginPx = (int)helper.dipToPixel(24);
		adBannerOffsetPx = (int)helper.dipToPixel(50);
		secondCircleOffsetPx = (int)helper.dipToPixel(72);
		bottomOffsetPx = (int)helper.dipToPixel(80);
	}
	
	// ads methods
	private void loadBannerAd() {
		// One banner for the screen's life; a later resume only resumes it.
		if (adView == null && this instanceof EasyMapActivity && shouldShowAds()) {
			String bannerId = myPreferencesManager.loadStringPreferences("admob_number_banner");

			adView = new AdView(this);
			adView.setAdUnitId(bannerId);
			adView.setAdSize(AdSize.BANNER);

			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)fragmentContainer.getLayoutParams();
			// The fragment container is raised by 50 dp so the banner aligned to the bottom sits
			// below it.
			containerParams.setMargins(0, 0, 0, (int)new Helper(this).dipToPixel(50));
			fragmentContainer.setLayoutParams(containerParams);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(adView, params);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed before super.onDestroy, and the billing service is unbound only
		// when the helper holds a service.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		if (billingManager.service != null) {
			this.unbindService(billingManager.serviceConnection);
		}

		if (downloadReceiver != null) {
			try {
				this.unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
				logger.log(Level.FINE, "IllegalArgumentException", e);
			}
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		
		// Stores 0 while the screen is paused; onResume writes 1 back.
		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 0);

		this.downloadHelper.downloading = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// loadBannerAd runs before the resume call, so a banner created now is resumed as well.
		loadBannerAd();

		if (adView != null) {
			adView.resume();
		}

		myPreferencesManager.saveIntPreferences("isSuperMapActivityResumed", 1);
		
		getMapPoints();
		
		checkOfflineMapState();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (locationProvider != null) {
			locationProvider.stop();	
		}
	}
	
	public void showSelectedFragment() {
		Log.d(logTag, "mapTrigger = " + mapTrigger);
		
		// Clears leftover views before the replace; a trigger other than the three known values
		// leaves the container empty.
		fragmentContainer.removeAllViewsInLayout();
		
		if (mapTrigger.equals("online_map")) {
			myPreferencesManager.saveBooleanPreferences("is_online_map_last", true);
			
			easyTracker.a(ak.a("map", "types counter", "online map", null).a());
			
			styleMapTab();
			fragmentManager.beginTransaction().replace(R.id.map_fragment_container, onlineMapFragment).commit();
		} else if (mapTrigger.equals("list")) {
			easyTracker.a(ak.a("map", "types counter", "list", null).a());
			
			styleListTab();
			fragmentManager.beginTransaction().replace(R.id.map_fragment_container, listFragment).commit();
		} else if (mapTrigger.equals("offline_map")) {
			myPreferencesManager.saveBooleanPreferences("is_online_map_last", false);
			
			easyTracker.a(ak.a("map", "types counter", "offline map", null).a());
			
			styleOfflineTab();
			fragmentManager.beginTransaction().replace(R.id.map_fragment_container, offlineMapFragment).commit();
		}
	}

	/**
	 * Maps the larger of the two spans, in degrees, to a zoom from 12 (below 0.056) down to 1 (256
	 * or more). Each band includes its lower bound, e.g. 0.3 gives 10 and exactly 4.0 gives 7.
	 */
	private int calculateZoomLevel(double bigLat, double smallLat, double bigLng, double smallLng) {
		int zoom;

		double latDistance = bigLat - smallLat;
		double lngDistance = bigLng - smallLng;

		// The larger signed span is chosen before Math.abs, so two negative spans give the smaller
		// magnitude; a NaN span fails every test and gets zoom 1.
		double maxDistance = latDistance > lngDistance ? latDistance : lngDistance;
		maxDistance = Math.abs(maxDistance);

		Log.d(logTag, "maxDistance= " + maxDistance);

		if (maxDistance < 0.056) {
			zoom = 12;
		} else if (maxDistance >= 0.056 && maxDistance < 0.23) {
			zoom = 11;
		} else if (maxDistance >= 0.23 && maxDistance < 0.45) {
			zoom = 10;
		} else if (maxDistance >= 0.45 && maxDistance < 0.9) {
			zoom = 9;
		} else if (maxDistance >= 0.9 && maxDistance < 4.0) {
			zoom = 8;
		} else if (maxDistance >= 4.0 && maxDistance < 8.0) {
			zoom = 7;
		} else if (maxDistance >= 8.0 && maxDistance < 16.0) {
			zoom = 6;
		} else if (maxDistance >= 16.0 && maxDistance < 32.0) {
			zoom = 5;
		} else if (maxDistance >= 32.0 && maxDistance < 64.0) {
			zoom = 4;
		} else if (maxDistance >= 64.0 && maxDistance < 128.0) {
			zoom = 3;
		} else if (maxDistance >= 128.0 && maxDistance < 256.0) {
			zoom = 2;
		} else {
			zoom = 1;
		}

		return zoom;
	}

	// find the center point between all points on map
	protected GeoPoint getCenterOfMapPoints() {
		// The bounds start at int extremes so the first parsed point sets them. With no parsed
		// point the center is (-0.5, -0.5), and the span of about 4.29e9 gives zoom 1.
		double smallLat = Integer.MAX_VALUE;
		double bigLat = Integer.MIN_VALUE;
		double smallLng = Integer.MAX_VALUE;
		double bigLng = Integer.MIN_VALUE;

		if (this.mapPoints != null) {
			// Entries are fetched with get(i), which looks up keys 0 to size minus 1 rather than
			// positions.
			for (int i = 0; i < this.mapPoints.size(); i++) {
				HashMap<String, String> point = this.mapPoints.get(i);
				String latStr = point.get("latitude");
				double lat;
				try {
					lat = Double.valueOf(latStr);
				} catch (NumberFormatException e) {
					// A point whose latitude or longitude text does not parse is skipped entirely.
					continue;
				}
				String lngStr = point.get("longitude");
				double lng;
				try {
					lng= Double.valueOf(lngStr);
				} catch (NumberFormatException e) {
					continue;
				}

				if (lat < smallLat) { // lat
					smallLat = lat;
				}

				if (lat > bigLat) {
					bigLat = lat;
				}

				if (lng < smallLng) { // lng
					smallLng = lng;
				}

				if (lng > bigLng) {
					bigLng = lng;
				}
			}
		}

		double midLat = (bigLat + smallLat) / 2;
		double midLng = (bigLng + smallLng) / 2;

		GeoPoint result = new GeoPoint(midLat, midLng);

		int zoomAltitude = calculateZoomLevel(bigLat, smallLat, bigLng, smallLng);
		result.setAltitude(zoomAltitude);

		return result;
	}

	protected int getBorderZoom() {
		String mapBorderLeft = myPreferencesManager.loadStringPreferences("map_border_left");
		String mapBorderBottom = myPreferencesManager.loadStringPreferences("map_border_bottom");
		String mapBorderRight = myPreferencesManager.loadStringPreferences("map_border_right");
		String mapBorderTop = myPreferencesManager.loadStringPreferences("map_border_top");

		double smallLat; // left
		// Each border falls back to 0 when its preference is empty or does not parse.
		if (mapBorderLeft == null || mapBorderLeft.equals("")) {
			smallLat = 0;
		} else {
			smallLat = 0;
			try {
				smallLat = Double.parseDouble(mapBorderLeft);
			} catch (NumberFormatException e) {

			}
		}

		double smallLng; // bottom
		if (mapBorderBottom == null || mapBorderBottom.equals("")) {
			smallLng = 0;
		} else {
			smallLng = 0;
			try {
				smallLng = Double.parseDouble(mapBorderBottom);
			} catch (NumberFormatException e) {

			}
		}

		double bigLat; // right
		if (mapBorderRight == null || mapBorderRight.equals("")) {
			bigLat = 0;
		} else {
			bigLat = 0;
			try {
				bigLat = Double.parseDouble(mapBorderRight);
			} catch (NumberFormatException e) {

			}
		}

		double bigLng; // top
		if (mapBorderTop == null || mapBorderTop.equals("")) {
			bigLng = 0;
		} else {
			bigLng = 0;
			try {
				bigLng = Double.parseDouble(mapBorderTop);
			} catch (NumberFormatException e) {

			}
		}

		// Top and bottom go in as the latitude pair, right and left as the longitude pair. Because
		// calculateZoomLevel keeps only the larger span, this pairing does not change the result.
		// E.g. left 10, right 12, bottom 50, top 50.5 give spans 2 and 0.5, so zoom 8.
		int zoomAltitude = calculateZoomLevel(bigLng, smallLng, bigLat, smallLat);

		return zoomAltitude;
	}

	/**
	 * A non-zero "offline_map_type" extra wins. Otherwise a user setting of 1 or 2 is used, and
	 * failing that the server setting maps 0 to 1 and anything else to 2. E.g. no extra, user 0,
	 * server 3 gives 2.
	 */
	protected int resolveMapType() {
		int offlineMapType;
		
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			offlineMapType = extras.getInt("offline_map_type");
		} else {
			offlineMapType = 0;
		}

		if (offlineMapType == 0) {
			int userMapType = myPreferencesManager.loadIntPreferences("map_setting_type_user");
			if (userMapType == 1) {
				offlineMapType = 1;
			} else if (userMapType == 2) {
				offlineMapType = 2;
			} else {
				offlineMapType = myPreferencesManager.loadIntPreferences("map_setting_type_server") == 0 ? 1 : 2;
			}
		}

		return offlineMapType;
	}

	protected void showPurchaseDialog() {
		if (shouldShowPurchasePrompt()) {
			// The first prompt after the routing extra is skipped without counting.
			if (routingShown) {
				routingShown = false;
			} else {
				// The counter rises with each prompt and is saved, so free tries carry over
				// between launches. Counts 1 to 4 show the free dialog with 5 minus the count
				// left, e.g. the first prompt shows (4).
				int currentCounter = myPreferencesManager.loadIntPreferences("offline_map_show_calculate_counter") + 1;
				myPreferencesManager.saveIntPreferences("offline_map_show_calculate_counter", currentCounter);

				if (currentCounter < 5) {
					easyTracker.a(ak.a("buy alert", "free", "loads", null).a());

					AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
					builder.setCancelable(false);
					builder.setMessage(BaseMapActivity.this.getString(R.string.buy_access_or_use_it_free));
					builder.setPositiveButton(BaseMapActivity.this.getString(R.string.buy), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.a(ak.a("buy alert", "free", "press buy", null).a());

							billingManager.promptPurchase();

							if (offlineMapFragment != null) {
								// Marks on the offline fragment that the buy button was chosen;
								// the free-try button sets it back to false.
								offlineMapFragment.purchaseRequested = true;
							}
						}
					});
					builder.setNegativeButton(BaseMapActivity.this.getString(R.string.try_for_free) + " (" + (5 - currentCounter) + ")", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.a(ak.a("buy alert", "free", "press try for free", null).a());

							if (offlineMapFragment != null) {
								offlineMapFragment.purchaseRequested = false;
							}
						}
					});
					// Both dialogs are non-cancelable, so only a button closes them; the shown
					// dialog is then passed to the billing helper's owned-purchase query.
					AlertDialog alert = builder.show();
					
					billingManager.queryOwnedPurchases(alert);
				} else {
					easyTracker.a(ak.a("buy alert", "only paid", "loads", null).a());

					AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
					builder.setCancelable(false);
					builder.setMessage(BaseMapActivity.this.getString(R.string.click_buy));
					builder.setPositiveButton(BaseMapActivity.this.getString(R.string.buy), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.a(ak.a("buy alert", "only paid", "press buy", null).a());

							billingManager.promptPurchase();

							if (offlineMapFragment != null) {
								offlineMapFragment.purchaseRequested = true;
							}
						}
					});
					builder.setNegativeButton(BaseMapActivity.this.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							easyTracker.a(ak.a("buy alert", "only paid", "press cancel", null).a());

							mapTrigger = "online_map";

							if (offlineMapFragment != null) {
								offlineMapFragment.purchaseRequested = false;
							}

							showSelectedFragment();
						}
					});
					AlertDialog alert = builder.show();
					
					billingManager.queryOwnedPurchases(alert);
				}
			}
		}
	}
	
	/**
	 * No prompt when access was granted (1), the device language equals the stored default
	 * language, the paid flag is "0", or no default language is stored.
	 */
	private boolean shouldShowPurchasePrompt() {
		int enableOfflineMapFromWebsite = myPreferencesManager.loadIntPreferences("offline_map_access");
		boolean appMapsEnabled = myPreferencesManager.loadStringPreferences("is_offline_map_paid").equals("0");

		String defLang = myPreferencesManager.loadStringPreferences("start_default_language");
		String currentLang = Locale.getDefault().getLanguage();

		if (enableOfflineMapFromWebsite == 1 || currentLang.equals(defLang) || appMapsEnabled || defLang.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	protected void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMapActivity.this);
		builder.setMessage(BaseMapActivity.this.getString(R.string.eanter_text));

		final EditText input = new EditText(BaseMapActivity.this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		input.setLayoutParams(lp);
		builder.setView(input);

		// OK passes the typed text, which may be empty, to applyMapTrigger as the filter; Cancel
		// does nothing.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				applyMapTrigger(input.getText().toString());
			}
		});
		builder.setNegativeButton(BaseMapActivity.this.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.show();
	}
	
	public void saveMapTriggerForRoute() {
		myPreferencesManager.saveStringPreferences("map_trigger_for_add_point_to_route", mapTrigger);
	}

	// unzips offline map
	protected void unzipOfflineMap() {
		Log.d(logTag, "Start unzip");

		String fileName = getOfflineMapName();

		// The zip sits beside the folder that getMapFile uses: storage/mobotex/<name>.zip.
		File zip = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + fileName + ".zip");

		Log.d(logTag, "Start unzip");
		Log.d(logTag, "!getMapFile(mapFileName).exists() = " + !this.getMapFile(fileName).exists());
		Log.d(logTag, "zipFile.exists() = " + zip.exists());

		Log.d(logTag, "zipFile.length()==getMapDataSize() = " + (zip.length()==this.getOfflineMapFileSize()));

		Log.d(logTag, "zipFile.length() = " + zip.length());
		Log.d(logTag, "getMapDataSize() = " + this.getOfflineMapFileSize());

		// Unzips only when the .map file is absent, the zip exists and its byte length equals the
		// stored size. The long length is compared as a float, and a stored size of 0 matches only
		// an empty zip.
		if (!this.getMapFile(fileName).exists() && zip.exists() && zip.length()==this.getOfflineMapFileSize()) {
			Log.d(logTag, "Start unzip 2");
			
			UnZipHelper unzipHelper = new UnZipHelper();
			
			unzipHelper.unzipFile(BaseMapActivity.this, zip, null, null, easyTracker);
		}
	}

	protected float getOfflineMapFileSize() {
		float fileSize = 0;

		String downloadFileSize = myPreferencesManager.loadStringPreferences("offline_map_file_size_v2");
		// Returns 0 when the preference is empty or not a number.
		if (downloadFileSize != null && !downloadFileSize.equals("")) {
			try {
				fileSize = Float.parseFloat(downloadFileSize);
			} catch (NumberFormatException e) {
			}
		}

		return fileSize;
	}

	File getMapFile(String mapName) {
		// E.g. the name "city" gives storage/mobotex/city-gh/city.map.
		return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
	}
	
	/**
	 * The sort button sits 24 dp from the right edge and 24 dp from the bottom, plus 50 dp above a
	 * banner, then 80 dp more; without ads the bottom margin comes to 104 dp.
	 */
	public void placeSortButton(final int contentType) { // 0 = map, 1 = list
		if (smallCircleButton != null) {
			ColorsManager colorsManager = new ColorsManager(this);
			int backColor = colorsManager.getTitleColor();
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)smallCircleButton.getLayoutParams();
			
			if (this instanceof EasyMapActivity && shouldShowAds()) {
				params.setMargins(0, 0, rightMarginPx, rightMarginPx + adBannerOffsetPx);
			} else {
				params.setMargins(0, 0, rightMarginPx, rightMarginPx);
			}
			
			// The same params object is reused, so the bottom margin read for the offset below
			// already includes the value set here.
			smallCircleButton.setLayoutParams(params);
			smallCircleButton.setVisibility(View.VISIBLE);
			
			// add offset for small gamepad button
			params.setMargins(0, 0, params.rightMargin, params.bottomMargin + bottomOffsetPx);
			
			smallCircleButton.setLayoutParams(params);
			smallCircleButton.setPressedBackground(backColor);
			smallCircleButton.bringToFront();
			
			// In list mode the button shows the current sort icon, hides the location button and
			// toggles the sort on tap. In map mode it shows the gamepad icon and reloads map data
			// on tap.
			if (contentType == 1) {
				int sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type");
				updateSortIcon(sortType);
				locationButton.setVisibility(View.GONE);
				smallCircleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSortType();
					}
				});
			} else {
				smallCircleButton.setImageResource(R.drawable.ic_gamepad_white_24dp);
				smallCircleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshMapData();
					}
				});
			}
		}
	}
	
	/**
	 * Placed 80 + 72 dp above the base margin, so its bottom margin is 176 dp without ads and 226
	 * dp with a banner.
	 */
	public void placeLocationButton(final int contentType) { // 0 = map, 1 = list
		if (locationButton != null) {
			ColorsManager colorsManager = new ColorsManager(this);
			int backColor = colorsManager.getTitleColor();
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
			
			if (this instanceof EasyMapActivity && shouldShowAds()) {
				params.setMargins(0, 0, rightMarginPx, rightMarginPx + adBannerOffsetPx);
			} else {
				params.setMargins(0, 0, rightMarginPx, rightMarginPx);
			}
			
			locationButton.setLayoutParams(params);
			locationButton.setVisibility(View.VISIBLE);
			
			int offset;

			offset = bottomOffsetPx + secondCircleOffsetPx;
			
			// add offset above the small gamepad button
			params.setMargins(0, 0, params.rightMargin, params.bottomMargin + offset);
			
			locationButton.setLayoutParams(params);
			locationButton.setPressedBackground(backColor);
			locationButton.bringToFront();
			
			if (contentType == 1) { 
				int sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type");
				// updateSortIcon changes the sort button's icon, not this one; in list mode this
				// button also toggles the sort.
				updateSortIcon(sortType);
				
				locationButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleSortType();
					}
				});
			} else {
				// In map mode a tap moves whichever map fragment is visible to the user's
				// location.
				locationButton.setImageResource(R.drawable.ic_my_location_white_24dp);
				locationButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateVisibleFragments();
					}
				});
			}
		}
	}
	
	public void placeMapButton(final int contentType) { // 0 = map, 1 = list
		if (bigCircleButton != null) {
			ColorsManager colorsManager = new ColorsManager(this);
			int backColor = colorsManager.getTitleColor();
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bigCircleButton.getLayoutParams();
			
			// The big button uses the 16 dp margin and gets no extra stacking offset.
			if (this instanceof EasyMapActivity && shouldShowAds()) {
				params.setMargins(0, 0, circleMarginPx, circleMarginPx + adBannerOffsetPx);
			} else {
				params.setMargins(0, 0, circleMarginPx, circleMarginPx);
			}
			
			bigCircleButton.setLayoutParams(params);
			bigCircleButton.setVisibility(View.VISIBLE);
			
			if (contentType == 1) {
				bigCircleButton.setImageResource(R.drawable.ic_map_white_24dp);
			} else {
				bigCircleButton.setImageResource(R.drawable.ic_directions_white_24dp);
			}
			
			bigCircleButton.setPressedBackground(backColor);
			bigCircleButton.bringToFront();
			
			bigCircleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// From the list, a tap asks for map centering and returns to the last map
					// mode; from a map, it opens the right drawer.
					if (contentType == 1) {
						BaseMapActivity.this.needMapCenter = true;
						restoreMapTrigger();
					} else {
						BaseMapActivity.this.mDrawer.openDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}
	
	private void updateVisibleFragments() {
		if (onlineMapFragment != null && onlineMapFragment.isVisible()) {
			onlineMapFragment.moveToMyLocation();
		}
		if (offlineMapFragment != null && offlineMapFragment.isVisible()) {
			offlineMapFragment.moveToMyLocation();
		}
	}
	
	private void updateSortIcon(int sortType) {
		if (sortType == 1) {
			String countryCode = Locale.getDefault().getCountry();
			// Sort type 1 is the distance sort; the miles icon is used for the "US" and "GB"
			// country codes.
			if (countryCode.equals("US") || countryCode.equals("GB")) {
				smallCircleButton.setImageResource(R.drawable.ic_az_distance_mi);
			} else {
				smallCircleButton.setImageResource(R.drawable.ic_az_distance);
			}
		} else {
			smallCircleButton.setImageResource(R.drawable.ic_az_sort);
		}
	}
	
	/**
	 * Any stored value other than 1 becomes 1, so an unset preference first switches to the
	 * distance sort.
	 */
	private void toggleSortType() {
		int sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type");
		
		// toggle sort type
		if (sortType == 1) {
			myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);
			sortType = 0;
		} else {
			myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);
			sortType = 1;
		}
		
		updateSortIcon(sortType);
		
		BaseAdapter mapAdapter = getListAdapter();
		// Only a MapListAdapter is re-sorted here; other adapters are left as they are.
		if (mapAdapter != null && mapAdapter instanceof MapListAdapter) {
			((MapListAdapter)mapAdapter).updateItems(mapHelper.sortMarkers(locationProvider.getLocation(), this.mapPoints));
		}
	}
	
	/**
	 * A null name clears the filter, as a tap on the query bar does. Each matching subclass gets
	 * the filter, fresh points and a re-sorted list, and then both map fragments reload whether or
	 * not they are visible.
	 */
	private void applyMapTrigger(String categoryName) {
		if (this instanceof AttractionsRouteMapActivity) {
			AttractionsRouteMapActivity routeMapActivity = (AttractionsRouteMapActivity)BaseMapActivity.this;

			routeMapActivity.searchText = categoryName;
			
			getMapPoints();
			
			if (routeMapActivity.adapter != null) {
				routeMapActivity.adapter.setMarkers(this.mapHelper.sortMarkers(locationProvider.getLocation(), this.mapPoints));
			}
		}
		
		if (this instanceof MapActivity) {
			MapActivity mapActivity = (MapActivity)BaseMapActivity.this;
			
			mapActivity.categoryFilter = categoryName;

			getMapPoints();
			
			if (mapActivity.listAdapter != null) {
				mapActivity.listAdapter.updateItems(this.mapHelper.sortMarkers(locationProvider.getLocation(), this.mapPoints));
			}
		}
		
		refreshFragments();
	}
	
	private void refreshFragments() {
		if (offlineMapFragment != null) {
			offlineMapFragment.reloadMap();
		}
		if (onlineMapFragment != null) {
			onlineMapFragment.reloadMap();
		}
	}
	
	public void openContactPage(HashMap<String, String> data) {
		if (data != null) {
			String serverIdForUrl = data.get("server_id");

			String idStr = data.get("id");
			// -1 stands for a missing or unparseable "id".
			int id = -1;
			if (idStr != null) {
				try {
					id = Integer.parseInt(idStr);
				} catch (NumberFormatException e) {

				}
			}
			String localMapId = data.get("map_id");

			Intent intent = new Intent(this, NormalContactPageActivity.class);
			intent.putExtra("id", id);
			if (serverIdForUrl != null) {
				intent.putExtra("server_id", serverIdForUrl);
			}
			intent.putExtra("map_type", mapType);
			intent.putExtra("title", data.get("name"));

			// With no "map_id" in the data the extra is left out. When EasyMapActivity sets
			// skipLocalMapId, the extra is still added but its value is null.
			if (localMapId != null) {
				if (this instanceof EasyMapActivity) {
					EasyMapActivity easyMapActivity = (EasyMapActivity)BaseMapActivity.this;
					if (easyMapActivity.skipLocalMapId) {
						localMapId = null;
					}
				}
				intent.putExtra("map_id", localMapId);
			}

			Log.d(logTag, "localMapId = " + localMapId);
			Log.d(logTag, "id = " + id);
			Log.d(logTag, "server_id = " + serverIdForUrl);

			startActivity(intent);
		}
	}
}
