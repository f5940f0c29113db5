/*
 * Binds flight search results to list rows. Each result is a flat map of strings whose per-leg
 * keys end in a leg index. A row shows a price, a title built from carrier names and up to six leg
 * blocks. getView looks up all views and hides every block, then walks the legs from the highest
 * index down, showing each block and filling it in. Dates and airports arrive as numeric ids and
 * are turned back into text by searching dateIds and airportIds for the matching value.
 */
package com.beldario.appid1670.flights;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlightsResultAdapter extends BaseAdapter {
	
	Context context;
	ArrayList<HashMap<String, String>> items;
	/**
	 * These view references are adapter fields shared by all rows; getView reassigns every one on
	 * each call before use, so the helpers below read the row being bound.
	 */
	TextView titleView, priceView, priceValueView, 
					departureTimeView1, arrivalTimeView1, departureNameView1, arrivalNameView1, departureDateView1, durationView1,
					departureTimeView2, arrivalTimeView2, departureNameView2, arrivalNameView2, departureDateView2, durationView2,
					departureTimeView3, arrivalTimeView3, departureNameView3, arrivalNameView3, departureDateView3, durationView3,
					departureTimeView4, arrivalTimeView4, departureNameView4, arrivalNameView4, departureDateView4, durationView4,
					departureTimeView5, arrivalTimeView5, departureNameView5, arrivalNameView5, departureDateView5, durationView5,
					departureTimeView6, arrivalTimeView6, departureNameView6, arrivalNameView6, departureDateView6, durationView6;
	int titleColor;
	LinearLayout blockLayout1, blockLayout2, blockLayout3, blockLayout4, blockLayout5, blockLayout6;
	/**
	 * Keys are date text in yyyy-MM-dd form and airport names, each mapped to an id. Rows store
	 * the id, so lookups search the values, not the keys.
	 */
	HashMap<String, Integer> dateIds;
	HashMap<String, Integer> airportIds;
	/**
	 * One Calendar is reused for every row's date formatting.
	 */
	Calendar calendar = Calendar.getInstance();
	final String logTag = "FlightsResultAdapter";
	
	public FlightsResultAdapter(Context applicationContext, ArrayList<HashMap<String, String>> items,
			HashMap<String, Integer> dateIds, HashMap<String, Integer> airportIds) {
		this.context = applicationContext;
		titleColor = new ColorsManager(this.context).getTitleColor();
		this.items = items;
		this.dateIds = dateIds;
		this.airportIds = airportIds;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item object is exposed; rows are read straight from items.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// Inflated with the parent for layout params but not attached, since the list attaches
			// it.
			convertView = inflater.inflate(R.layout.flights_result_item, parent, false);
		}
		
		// All views are looked up again even for a recycled row, because the shared fields may
		// still point at another row's views.
		priceValueView = (TextView) convertView.findViewById(R.id.flights_result_item_price_value);
		titleView = (TextView) convertView.findViewById(R.id.flights_result_item_title);
		priceView = (TextView) convertView.findViewById(R.id.flights_result_item_price);
		// The title color read once at construction fills the price background on every bind.
		priceView.setBackgroundColor(titleColor);
		
		departureDateView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_1);
		departureDateView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_2);
		departureDateView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_3);
		departureDateView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_4);
		departureDateView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_5);
		departureDateView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_date_6);
		
		arrivalTimeView1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_1);
		arrivalTimeView2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_2);
		arrivalTimeView3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_3);
		arrivalTimeView4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_4);
		arrivalTimeView5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_5);
		arrivalTimeView6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_time_6);
		
		arrivalNameView1 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_1);
		arrivalNameView2 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_2);
		arrivalNameView3 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_3);
		arrivalNameView4 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_4);
		arrivalNameView5 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_5);
		arrivalNameView6 = (TextView) convertView.findViewById(R.id.flights_result_item_arrival_name_6);
		
		departureTimeView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_1);
		departureTimeView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_2);
		departureTimeView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_3);
		departureTimeView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_4);
		departureTimeView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_5);
		departureTimeView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_time_6);
		
		departureNameView1 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_1);
		departureNameView2 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_2);
		departureNameView3 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_3);
		departureNameView4 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_4);
		departureNameView5 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_5);
		departureNameView6 = (TextView) convertView.findViewById(R.id.flights_result_item_departure_name_6);
		
		durationView1 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_1);
		durationView2 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_2);
		durationView3 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_3);
		durationView4 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_4);
		durationView5 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_5);
		durationView6 = (TextView) convertView.findViewById(R.id.flights_result_item_duration_6);
		
		blockLayout1 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_1);
		blockLayout2 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_2);
		blockLayout3 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_3);
		blockLayout4 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_4);
		blockLayout5 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_5);
		blockLayout6 = (LinearLayout) convertView.findViewById(R.id.flights_result_block_6);
		
		// Price is shown only when both price and currency exist, e.g. "120" and "usd" give "120
		// USD"; otherwise it is cleared.
		if (items.get(position).get("price")!=null && items.get(position).get("currency")!=null) {
			priceValueView.setText(items.get(position).get("price") + " " + items.get(position).get("currency").toUpperCase());
		} else {
			priceValueView.setText("");
		}
		
		// Blocks left visible from a recycled row are hidden first, so only this result's legs
		// show.
		hideAllBlocks();
		
		// A missing or empty counter returns before any block or the title is set.
		if (items.get(position).get("hash_map_counter")==null)
			return convertView;
		
		String legCount = items.get(position).get("hash_map_counter");
		if (legCount.equals(""))
			return convertView;
		
		int cnt = Integer.parseInt(legCount);

		String title = "";
		// cnt is decremented before use, so a counter of 2 runs the body with 1, then 0, then -1.
		// Index -1 shows no block, and its keys end in "-1".
		while (cnt != -1) {
			cnt--;
			
			showBlock(cnt);
			
			// Carrier names are appended once each in the order legs are visited, last leg first.
			// A name already contained in the title, even as part of another, is skipped. For
			// example, legs 0 and 1 flown by "A" and "B" give "B, A".
			if (items.get(position).get("operating_carrier_name_"+cnt)!=null) {
				if (!title.contains(items.get(position).get("operating_carrier_name_"+cnt))) {
					if (title.equals(""))
						title = items.get(position).get("operating_carrier_name_"+cnt);
					else
						title = title+", "+items.get(position).get("operating_carrier_name_"+cnt);
				}
			}
			
			Date userDate = null;
			// Only legs with a date id get their date text set or cleared.
			if (items.get(position).get("departure_date_"+cnt)!=null) {		
				try {
					String dateId = items.get(position).get("departure_date_"+cnt);
					String dateText = "";
					
                    // Reverse lookup: the last key whose id matches wins. With no match dateText
                    // stays empty, parsing throws ParseException and the date is left unset.
                    for (Map.Entry<String, Integer> entry : dateIds.entrySet()) {
                        if (entry.getValue().toString().equals(dateId))
                            dateText = entry.getKey();
                    }
					userDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateText);
				} catch (ParseException e){
					userDate = null;
				}
				
				// A parsed date shows as day and short month name in the default locale, for
				// example "7 Mar" for day 7 of March in English.
				if (userDate!=null) {
					calendar.setTime(userDate);
					String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

					getDepartureDateView(cnt).setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + month);
					
				} else {
					// Clears text a recycled row may still show.
					getDepartureDateView(cnt).setText("");
				}
			
			}

			// Times are shown as stored; with the key absent, the view keeps the text it already
			// had.
			if (items.get(position).get("departure_"+cnt)!=null) {
				getDepartureTimeView(cnt).setText(items.get(position).get("departure_"+cnt));
			}

			if (items.get(position).get("departure_name_"+cnt)!=null) {
				
				String airportId = items.get(position).get("departure_name_"+cnt);
				String airportName = "";
                // This uses the same reverse lookup as the dates: the last airport whose id string
                // matches wins, and no match shows an empty name.
                for (Map.Entry<String, Integer> entry : airportIds.entrySet()) {
                    if (entry.getValue().toString().equals(airportId))
                        airportName = entry.getKey();
                }
                getDepartureNameView(cnt).setText(airportName);
			}

			if (items.get(position).get("arrival_"+cnt)!=null) {
				getArrivalTimeView(cnt).setText(items.get(position).get("arrival_"+cnt));
			}

			if (items.get(position).get("arrival_name_"+cnt)!=null) {
				
				String airportId = items.get(position).get("arrival_name_"+cnt);
				String airportName = "";
                // Same reverse lookup for the arrival airport.
                for (Map.Entry<String, Integer> entry : airportIds.entrySet()) {
                    if (entry.getValue().toString().equals(airportId))
                        airportName = entry.getKey();
                }
                getArrivalNameView(cnt).setText(airportName);
			}

			if (items.get(position).get("duration_"+cnt)!=null) {
				// Duration minutes are shown in h:mm form.
				getDurationView(cnt).setText(formatDuration(items.get(position).get("duration_"+cnt)));
			}
			
		}
		
		titleView.setText(title);
		
		return convertView;
	}

	/**
	 * Maps a leg index from 0 to 5 to that leg's view. Any other index, including -1 from
	 * getView's loop, returns the first leg's view. The getters below follow the same pattern.
	 */
	private TextView getDepartureDateView(int cnt) {
		switch (cnt) {
		case 0:
			return departureDateView1;
		case 1:
			return departureDateView2;
		case 2:
			return departureDateView3;
		case 3:
			return departureDateView4;
		case 4:
			return departureDateView5;
		case 5:
			return departureDateView6;
		default:
			return departureDateView1;
		}
	}

	private TextView getDepartureTimeView(int cnt) {
		switch (cnt) {
		case 0:
			return departureTimeView1;
		case 1:
			return departureTimeView2;
		case 2:
			return departureTimeView3;
		case 3:
			return departureTimeView4;
		case 4:
			return departureTimeView5;
		case 5:
			return departureTimeView6;
		default:
			return departureTimeView1;
		}
	}

	private TextView getDepartureNameView(int cnt) {
		switch (cnt) {
		case 0:
			return departureNameView1;
		case 1:
			return departureNameView2;
		case 2:
			return departureNameView3;
		case 3:
			return departureNameView4;
		case 4:
			return departureNameView5;
		case 5:
			return departureNameView6;
		default:
			return departureNameView1;
		}
	}

	private TextView getArrivalTimeView(int cnt) {
		switch (cnt) {
		case 0:
			return arrivalTimeView1;
		case 1:
			return arrivalTimeView2;
		case 2:
			return arrivalTimeView3;
		case 3:
			return arrivalTimeView4;
		case 4:
			return arrivalTimeView5;
		case 5:
			return arrivalTimeView6;
		default:
			return arrivalTimeView1;
		}
	}

	private TextView getArrivalNameView(int cnt) {
		switch (cnt) {
		case 0:
			return arrivalNameView1;
		case 1:
			return arrivalNameView2;
		case 2:
			return arrivalNameView3;
		case 3:
			return arrivalNameView4;
		case 4:
			return arrivalNameView5;
		case 5:
			return arrivalNameView6;
		default:
			return arrivalNameView1;
		}
	}

	private TextView getDurationView(int cnt) {
		switch (cnt) {
		case 0:
			return durationView1;
		case 1:
			return durationView2;
		case 2:
			return durationView3;
		case 3:
			return durationView4;
		case 4:
			return durationView5;
		case 5:
			return durationView6;
		default:
			return durationView1;
		}
	}

	/**
	 * Indexes outside 0 to 5 show nothing.
	 */
	private void showBlock(int cnt) {
		switch (cnt) {
		case 0:
			blockLayout1.setVisibility(View.VISIBLE);
			break;
		case 1:
			blockLayout2.setVisibility(View.VISIBLE);
			break;
		case 2:
			blockLayout3.setVisibility(View.VISIBLE);
			break;
		case 3:
			blockLayout4.setVisibility(View.VISIBLE);
			break;
		case 4:
			blockLayout5.setVisibility(View.VISIBLE);
			break;
		case 5:
			blockLayout6.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void hideAllBlocks() {
		blockLayout1.setVisibility(View.GONE);
		blockLayout2.setVisibility(View.GONE);
		blockLayout3.setVisibility(View.GONE);
		blockLayout4.setVisibility(View.GONE);
		blockLayout5.setVisibility(View.GONE);
		blockLayout6.setVisibility(View.GONE);
	}

	// Minutes to "h:mm"
	private String formatDuration(String timeString){
		if (timeString == null || timeString.equals(""))
		    return "0:00";
		
		try {
		    
		    int time = Integer.valueOf(timeString);
		    String m = String.valueOf(time % 60);
		    
	        if (m.length() == 1)
	            m = "0"+m;

	        return time/60+":"+m;
	        
		} catch (Exception e) {
			return "0:00";
		}
	}
	
	/**
	 * A null list is ignored and the current items stay. Otherwise the list replaces items and
	 * notifyDataSetChanged redraws the rows.
	 */
	protected void setItems(ArrayList<HashMap<String, String>> array) {
			if (array == null) 
				return;
			
			this.items = array;
			this.notifyDataSetChanged();
			Log.d(logTag, "new array size= "+items.size());
		}
	
}
