/*
 * Lists cities for a chooser, one row per entry of the SparseArray, with getCount giving its size.
 * Each row shows the city map's name and code. Rows look a city up by key equal to their position,
 * so the keys are expected to run from 0 to size-1.
 */
package com.beldario.appid1670.flights;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;

import java.util.HashMap;

public class CityChooserAdapter extends BaseAdapter {
	
	Context context;
	TextView titleView;
	SparseArray<HashMap<String, String>> cities;
	
	public CityChooserAdapter(Context applicationContext, SparseArray<HashMap<String, String>> cities) {
		this.context = applicationContext;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row is reused as it is, so only its title text is reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flights_city_chooser_item, null);
		}
		
		titleView = (TextView) convertView.findViewById(R.id.flight_country_chooser_item_title);
		// For a map with name "Oslo" and code "OSL", the row reads "Oslo (OSL)".
		titleView.setText(cities.get(position).get("name") + " ("+cities.get(position).get("code")+")");
		
		return convertView;
	}
}
