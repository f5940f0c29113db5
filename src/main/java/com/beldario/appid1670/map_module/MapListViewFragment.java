/*
 * Shows the host map activity's markers as a scrolling list, with a tip when there are none and
 * menu actions to re-sort. It shares state with its host, a BaseMapActivity: it installs its
 * ListView as activity.listView, reads mapPoints and mapHelper, and drives the host's list
 * adapter. The chosen sort is stored under "maplist_sort_type", the same preference
 * MapHelper.sortMarkers reads, and refreshMarkers re-sorts at once. Scrolling the list slides the
 * host's switcherLayout away through ScrollSlideListener, whose margins are reset on pause.
 */
package com.beldario.appid1670.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1670.map_module.route.FavoriteRoutesAdapter;
import com.beldario.appid1670.map_module.route.RouteMapActivity;
import com.google.b.a.a.ak;

import java.lang.reflect.Field;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapListViewFragment extends Fragment {

	View rootView;
	TextView tipText;
	BaseMapActivity activity;
	final String logTag = "MapListViewFragment";

	/**
	 * The three checks are separate ifs, not a chain, so a host that matches more than one type
	 * has each matching adapter updated. Each update re-sorts mapPoints against the current
	 * location. The host's getMapPoints runs only after the adapters have received the re-sorted
	 * array.
	 */
	private void refreshMarkers() {
		// refresh ListView
		if (activity instanceof AttractionsRouteMapActivity) {
			FavoriteRoutesAdapter routesAdapter = ((AttractionsRouteMapActivity) activity).adapter;
			if (routesAdapter != null) {
				routesAdapter.setMarkers(activity.mapHelper.sortMarkers(
						activity.locationProvider.getLocation(), activity.mapPoints));
			}
		}
		if (activity instanceof MapActivity) {
			MapListAdapter mapListAdapter = ((MapActivity) activity).listAdapter;
			if (mapListAdapter != null) {
				mapListAdapter.updateItems(activity.mapHelper.sortMarkers(
						activity.locationProvider.getLocation(), activity.mapPoints));
			}
		}
		if (activity instanceof EasyMapActivity) {
			MapListAdapter mapListAdapter = ((EasyMapActivity) activity).listAdapter;
			if (mapListAdapter != null) {
				mapListAdapter.updateItems(activity.mapHelper.sortMarkers(
						activity.locationProvider.getLocation(), activity.mapPoints));
			}
		}
		activity.getMapPoints();
	}

	public void hideTip() {
		if (tipText != null)
			tipText.setVisibility(View.GONE);
	}

	/**
	 * Needs rootView and tipText, so it only works once onCreateView has inflated the layout. The
	 * tip shows only when mapPoints is null or empty, and the add button is set up only for a
	 * RouteMapActivity host.
	 */
	public void updateTipLayout() {
		LinearLayout tipLayout = (LinearLayout) rootView
				.findViewById(R.id.map_listview_tip_layout);
		final Button addButton = (Button) rootView
				.findViewById(R.id.map_listview_add_button);
		if (activity.mapPoints != null && activity.mapPoints.size() > 0) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);

			if (activity instanceof RouteMapActivity) {
				ColorsManager colorsManager = new ColorsManager(activity);
				addButton.setBackgroundColor(colorsManager.getTitleColor());
				addButton.setVisibility(View.VISIBLE);

				addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((RouteMapActivity) activity).showSourceDialog();
					}
				});

				// Only a Russian device language replaces the tip text; other languages keep the
				// text from the layout.
				String lang = Locale.getDefault().getLanguage();
				if (lang.equals("ru"))
					tipText.setText("Здесь Вы можете добавлять точки к Вашему маршруту и выставлять порядок их обхода. Точки могут быть добавлены из каталога достопримечательностей или из Избранного. Если Вы хотите добавить свою точку (например по координатам), сначала добавьте ее в Избранное. Чтобы удалить добавленную точку, выполните длительное нажатие."
							);
			}
		}
	}

	private ScrollSlideListener scrollListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a BaseMapActivity.
		this.activity = (BaseMapActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");

		setHasOptionsMenu(true);

		// A view kept from an earlier onCreateView may still sit in its old parent, so it is
		// detached before a new one is inflated and assigned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		rootView = inflater
				.inflate(R.layout.map_listview, container, false);
		tipText = (TextView) rootView
				.findViewById(R.id.map_listView_no_user_markers_tip);
		// Overwrites the host's listView, so the host always refers to the list of the most
		// recently created view.
		activity.listView = (ListView) rootView
				.findViewById(R.id.map_listView);
		scrollListener = new ScrollSlideListener(activity.switcherLayout);
		activity.listView.setOnScrollListener(scrollListener);
		// Hands the favorite counter circle in this layout to the host, together with the current
		// location.
		activity.handleLocation(activity.locationProvider.getLocation(), (CircleView) rootView.findViewById(R.id.map_listview_favorite_counter), null);

		updateTipLayout();

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager field to null by reflection
		// after detaching. If the bundled support library has no field by that name, the lookup
		// fails and is rethrown as a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Stores 1 for sort by name and 0 for sort by distance; refreshMarkers then applies the
		// choice to the visible list straight away.
		case R.id.map_favorite_list_action_bar_sort_by_name:
			activity.myPreferencesManager.saveIntPreferences(
					"maplist_sort_type", 1);
			// easy tracker: map list, sort, sort by name
			activity.easyTracker.a(ak.a("map list", "sort",
					"sort by name", null).a());
			refreshMarkers();
			break;
		case R.id.map_favorite_list_action_bar_sort_by_distance:
			activity.myPreferencesManager.saveIntPreferences(
					"maplist_sort_type", 0);
			// easy tracker: map list, sort, sort by distance
			activity.easyTracker.a(ak.a("map list", "sort",
					"sort by distance", null).a());
			refreshMarkers();
			break;
		default:
			// Other items go to the default handling, which also decides the return value.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Puts the switcher layout back at zero margins, so leaving in mid-scroll does not keep it
		// slid off screen.
		scrollListener.resetLayoutMargins();
	}
}
