package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.SubActivity;
import com.google.b.a.a.o;

/**
 * The A-to-B route form: start and end (my location, search or favourites) and car or foot; it
 * returns the two points and the travel mode.
 */
public class RoutingActivity extends SubActivity {
	RoutingHelper routingHelper;
	LocationProvider locationProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View form = LayoutInflater.from(this).inflate(R.layout.routing, null, false);
		mDrawer.addView(form, 0);
		locationProvider = new LocationProvider(this, "RoutingActivity");
		routingHelper = bindRoutingForm(this, form, easyTracker, myPreferencesManager, locationProvider);
	}

	@Override
	public void onStop() {
		super.onStop();
		locationProvider.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setRoutingPoint(routingHelper, requestCode, resultCode, data);
	}

	/** Joins a routing form to a RoutingHelper; the radio buttons choose car or foot. */
	public static RoutingHelper bindRoutingForm(Activity activity, View form, o tracker,
			MyPreferencesManager preferences, LocationProvider locationProvider) {
		final RoutingHelper helper = new RoutingHelper(activity, tracker, preferences, locationProvider, true,
				(Button) form.findViewById(R.id.routing_start), (Button) form.findViewById(R.id.routing_end),
				(Button) form.findViewById(R.id.routing_go));
		form.findViewById(R.id.routing_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.carMode = true;
			}
		});
		form.findViewById(R.id.routing_foot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.carMode = false;
			}
		});
		return helper;
	}

	/**
	 * A point picked for the form: 464 is the start, 741 the end. The pickers send the
	 * coordinates as text or as numbers, so both are read.
	 */
	public static void setRoutingPoint(RoutingHelper helper, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || (requestCode != 464 && requestCode != 741)) {
			return;
		}
		double latitude = Double.parseDouble(String.valueOf(data.getExtras().get("latitude")));
		double longitude = Double.parseDouble(String.valueOf(data.getExtras().get("longitude")));
		String name = data.getStringExtra("name");
		if (requestCode == 464) {
			helper.setStartPoint(latitude, longitude);
			helper.setStartText(name);
		} else {
			helper.setEndPoint(latitude, longitude);
			helper.setEndText(name);
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.routing_to);
	}
}
