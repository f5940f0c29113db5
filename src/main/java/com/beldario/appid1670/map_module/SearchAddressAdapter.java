/*
 * Lists search results as rows, each with an address title and a distance, and turns a tap on a
 * row into a saved user point plus a result for the hosting search activity. Each tap inserts a
 * row with a random server id into the user table, returns the chosen coordinates with that same
 * id, zeroes the saved last map view and finishes the activity. The context must therefore be a
 * SearchActivity.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.logging.Logger;

public class SearchAddressAdapter extends BaseAdapter {
	Context context;
	SearchResult[] results;
	/**
	 * These views and drawables are overwritten on every getView call, so they refer only to the
	 * row built most recently.
	 */
	TextView titleView;
	TextView coordinateView;
	StateListDrawable stateDrawable;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable normalDrawable;

	// For the US and UK the distance is shown in miles
	// For the rest of the world it is KM - Kilometers
	// ML = KM / 1.609344
	LinearLayout layoutView;
	Logger logger = Helper.getMyLog(SearchAddressAdapter.class.getName());
	MyPreferencesManager preferences;
	
	public SearchAddressAdapter(Context c, SearchResult[] r) {
		context = c;
		results = r;
		preferences = new MyPreferencesManager(context);
	}

	@Override
	public int getCount() {
		return results.length;
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so list callers cannot use them
	 * to identify a row.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v;
		if (convertView == null) {
			v = inflater.inflate(R.layout.search_by_address_adapter, parent,
					false);
		} else {
			v = convertView;
		}

		// Pressed and focused share the lavender color. The empty state set matches every state,
		// and a StateListDrawable uses the first matching entry, so it must be added last or it
		// would hide the other two.
		stateDrawable = new StateListDrawable();

		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressedDrawable);

		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(
				context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_focused },
				focusedDrawable);

		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		stateDrawable.addState(new int[] {}, normalDrawable);

		v.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) v
				.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) v
				.findViewById(R.id.search_by_address_adapter_coordinate);

		// The click listener captures this row's item and address as finals, not the shared
		// fields, so each row saves its own result.
		final HashMap<String, String> item = results[position].data;

		final Object address = item.get("address");
		if (address != null) {
			titleView.setText(address.toString());
		} else {
			titleView.setText("");
		}

		// A distance of exactly 0 clears the distance text.
		if (results[position].distance != 0.0f) {
			// The default locale's country picks the unit: for US and GB the kilometers are
			// divided by 1.609344, so 5 km shows as "3.11"; other countries see the raw distance.
			// String.format also uses the default locale, so the decimal separator may be a comma.
			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("GB")) {
				float miles = (float) (results[position].distance / 1.609344);
				coordinateView.setText(String.format("%.2f", miles) + " "
						+ context.getString(R.string.default_mills));
			} else {
				coordinateView
						.setText(String.format("%.2f", results[position].distance)
								+ " "
								+ context
										.getString(R.string.default_kilometers));
			}
		} else {
			coordinateView.setText("");
		}

		layoutView = (LinearLayout) v
				.findViewById(R.id.search_by_address_adapter_layout);
		layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DbManager dbManager = new UserTable(context);

				ContentValues cv = new ContentValues();
				Random r = new Random();
				// The same random id is stored as server_id and returned as search_server_id,
				// linking the activity result to the inserted row.
				int serverId = r.nextInt();
				cv.put("server_id", serverId);
				cv.put("name", item.get("name"));
				cv.put("country", "");
				cv.put("city", "");
				cv.put("address", address == null ? "" : address.toString());
				cv.put("icon_url", "");
				// Coordinates are stored and returned as the strings held in the result map,
				// whereas the own-table adapter returns them as doubles.
				cv.put("latitude", item.get("latitude"));
				cv.put("longitude", item.get("longitude"));
				cv.put("more_info_url", "");
				cv.put("favorite", 0);
				cv.put("user_point", 1);
				cv.put("description", "");
				dbManager.insert(cv);

				dbManager.closeDatabase();

				
				((SearchActivity) context).setResult(Activity.RESULT_OK,
						new Intent()
								.putExtra("latitude", item.get("latitude"))
								.putExtra("longitude", item.get("longitude"))
								.putExtra("search_server_id", String.valueOf(serverId)));

				// The saved last view is zeroed before the activity finishes.
				preferences.saveFloatPreferences("last_latitude", 0);
				preferences.saveFloatPreferences("last_longitude", 0);
				preferences.saveIntPreferences("last_zoom", 0);
				
				((SearchActivity) context).finish();
			}
		});
		return v;
	}
}
