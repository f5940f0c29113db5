/*
 * Shows search results in the same row layout and handles taps the same way as
 * SearchAddressAdapter, but reads each address from the msa_address key. A tap stores a user point
 * whose name and address are both that address, then zeroes the saved last map view. It returns
 * the coordinates parsed to doubles, the address as the name and the random server id, then
 * finishes the SearchActivity host.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class SearchAddressOwnTableAdapter extends BaseAdapter {
	Context context;
	SearchResult[] results;
	/**
	 * Overwritten on every getView call, so these hold only the latest row.
	 */
	TextView titleView;
	TextView coordinateView;
	LinearLayout layoutView;
	final String logTag = "SearchAddressOwnTableAdapter";
	Logger logger = Helper.getMyLog(SearchAddressOwnTableAdapter.class.getName());
	MyPreferencesManager preferences;
	
	public SearchAddressOwnTableAdapter(Context c, SearchResult[] r) {
		context = c;
		results = r;
		preferences = new MyPreferencesManager(context);
	}

	@Override
	public int getCount() {
		return results.length;
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so callers cannot identify a row
	 * through them.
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
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		// Unlike the other adapter, no state-list background is set, so rows keep whatever
		// background the layout gives them.
		if(convertView==null){
			v = inflater.inflate(R.layout.search_by_address_adapter, parent, false);
		}else{
			v = convertView;
		}

		titleView = (TextView) v.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) v.findViewById(R.id.search_by_address_adapter_coordinate);
		
		// The listener captures this row's item and address as finals, so a tap saves that row
		// even though the view fields above are shared.
		final HashMap<String, String> item = results[position].data;

		final Object address = item.get("msa_address");
		if (address != null) {
			//set text:
			titleView.setText(address.toString());
		} else {
			titleView.setText("");
		}
		
		// A distance of exactly 0 clears the distance text.
		if (results[position].distance != 0.0f) {
			// miles for the US and UK, kilometers elsewhere
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				// Kilometers are divided by 1.609344, so 8 km shows as "4.97" in the US and GB.
				float miles = (float) (results[position].distance / 1.609344);
				coordinateView.setText(String.format("%.2f", miles) + " " + this.context.getString(R.string.default_mills));
			} else { 
				coordinateView.setText(String.format("%.2f", results[position].distance) + " " + this.context.getString(R.string.default_kilometers));
			}
		} else {
			coordinateView.setText("");
		}
		
		layoutView = (LinearLayout) v.findViewById(R.id.search_by_address_adapter_layout);
		layoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DbManager dbManager = new UserTable(context);
				ContentValues cv = new ContentValues();
				Random r = new Random();
				// The same random id goes into server_id and into the search_server_id extra,
				// tying the result to the inserted row.
				int serverId = r.nextInt();
				cv.put("server_id", serverId);
				cv.put("name", address == null ? "" : address.toString());
				cv.put("country", "");
				cv.put("city", "");
				cv.put("address", address == null ? "" : address.toString());
				cv.put("icon_url", "");
				cv.put("latitude", item.get("latitude"));
				cv.put("longitude", item.get("longitude"));
				cv.put("more_info_url", "");
				cv.put("favorite", 0);
				cv.put("user_point", 1);
				cv.put("description", "");
				dbManager.insert(cv);
				dbManager.closeDatabase();
				
				preferences.saveFloatPreferences("last_latitude", 0);
				preferences.saveFloatPreferences("last_longitude", 0);
				preferences.saveIntPreferences("last_zoom", 0);
				
				((SearchActivity) context).setResult(Activity.RESULT_OK, new Intent()
						.putExtra("latitude", Double.valueOf(item.get("latitude")))
						.putExtra("longitude", Double.valueOf(item.get("longitude")))
						.putExtra("name", address.toString())
						.putExtra("search_server_id", String.valueOf(serverId)));

				((SearchActivity) context).finish();
			}
		});
		
		return v;
	}
}
