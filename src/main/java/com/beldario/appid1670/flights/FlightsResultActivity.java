/*
 * Shows the proposals of one flight search. onStart starts the SpiceManager and requests the
 * results for the search_id extra; onResultsLoaded and onResultsFailed take the outcome. Each
 * proposal is flattened into a string map holding its cheapest price and numbered per-leg keys,
 * and the rows are sorted by price and handed to the adapter. dateIds and airportIds are shared
 * with the adapter: they give each distinct date and airport name a small number in first-seen
 * order, and rows store those numbers instead of the text.
 */
package com.beldario.appid1670.flights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.network.FlightsGetResultContributor;
import com.beldario.appid1670.network.FlightsGetResultsRequest;
import com.beldario.appid1670.network.FlightsGetResultsService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The proposals of a flight search (search_id extra), cheapest first: price, carriers and each
 * leg's date, times, airports and duration.
 */
public class FlightsResultActivity extends SubActivity {
	/**
	 * Tied to visibility: started in onStart and told to stop in onStop.
	 */
	final SpiceManager spiceManager = new SpiceManager(FlightsGetResultsService.class);
	/**
	 * Maps date text to its number and is filled by id() while rows are built; the adapter holds
	 * this same map, so it sees numbers added later.
	 */
	final HashMap<String, Integer> dateIds = new HashMap<String, Integer>();
	final HashMap<String, Integer> airportIds = new HashMap<String, Integer>();
	/**
	 * Created with an empty list; setItems replaces its rows once results arrive.
	 */
	FlightsResultAdapter adapter;
	TextView statusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.flights_result, null, false), 0);
		statusView = (TextView) findViewById(R.id.flights_result_status);
		adapter = new FlightsResultAdapter(this, new ArrayList<HashMap<String, String>>(), dateIds, airportIds);
		((ListView) findViewById(R.id.flights_result_list)).setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(this);
		// Runs on every onStart, so returning to the screen requests the results again.
		spiceManager.execute(new FlightsGetResultsRequest(getIntent().getStringExtra("search_id")), new FlightsResultListener(this));
	}

	@Override
	public void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	/**
	 * The result chunks, as RoboSpice maps them or as parsed JSON: each holds meta (airports and
	 * airlines by code) and proposals.
	 */
	public void onResultsLoaded(Object result) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// Anything but a List leaves items empty, which shows the no-results text.
		if (result instanceof List) {
			for (Object chunk : (List) result) {
				Map meta;
				List proposals;
				// A chunk is either the typed object or a plain map with the same meta and
				// proposals keys.
				if (chunk instanceof FlightsGetResultContributor) {
					meta = ((FlightsGetResultContributor) chunk).meta;
					proposals = ((FlightsGetResultContributor) chunk).proposals;
				} else {
					meta = (Map) ((Map) chunk).get("meta");
					proposals = (List) ((Map) chunk).get("proposals");
				}
				// A chunk without proposals adds no rows.
				if (proposals != null) {
					for (Object proposal : proposals) {
						items.add(flatten((Map) proposal, meta));
					}
				}
			}
		}
		Collections.sort(items, new NumericMapComparator(this, "price"));
		adapter.setItems(items);
		// The empty string clears an earlier message once rows exist.
		statusView.setText(items.isEmpty() ? getString(R.string.flights_no_results) : "");
	}

	public void onResultsFailed() {
		statusView.setText(R.string.network_error);
	}

	/** One proposal as the adapter's row: its cheapest term and its legs in order. */
	private HashMap<String, String> flatten(Map proposal, Map meta) {
		// Keeps the lowest price over all terms, then numbers every flight of every segment from
		// 0. A trip with two flights out and one back gets keys _0, _1 and _2 and a counter of 3.
		HashMap<String, String> item = new HashMap<String, String>();
		for (Object term : ((Map) proposal.get("terms")).values()) {
			Map offer = (Map) term;
			// The first term is always taken because no price is stored yet; later terms replace
			// it only when strictly lower, so on a tie the earlier currency stays. Terms of 120
			// and 95.5 give price "95.5".
			if (item.get("price") == null || Double.parseDouble(number(offer.get("price"))) < Double.parseDouble(item.get("price"))) {
				item.put("price", number(offer.get("price")));
				item.put("currency", String.valueOf(offer.get("currency")));
			}
		}
		// leg keeps counting across segments and is not reset per segment.
		int leg = 0;
		for (Object segment : (List) proposal.get("segment")) {
			for (Object flightObject : (List) ((Map) segment).get("flight")) {
				Map flight = (Map) flightObject;
				item.put("operating_carrier_name_" + leg, name(meta, "airlines", flight.get("operating_carrier")));
				// Stores the date's number from dateIds, not the date text; the airport names
				// below are stored the same way.
				item.put("departure_date_" + leg, String.valueOf(id(dateIds, String.valueOf(flight.get("departure_date")))));
				item.put("departure_" + leg, String.valueOf(flight.get("departure")));
				item.put("departure_name_" + leg, String.valueOf(id(airportIds, name(meta, "airports", flight.get("departure_airport")))));
				item.put("arrival_" + leg, String.valueOf(flight.get("arrival")));
				item.put("arrival_name_" + leg, String.valueOf(id(airportIds, name(meta, "airports", flight.get("arrival_airport")))));
				item.put("duration_" + leg, number(flight.get("duration")));
				leg++;
			}
		}
		// The number of legs, one more than the last numbered key.
		item.put("hash_map_counter", String.valueOf(leg));
		return item;
	}

	/** JSON numbers may arrive as doubles; whole ones are written without ".0". */
	private static String number(Object value) {
		// Parses through the text form, so a Long, Double or String value all work; null or
		// non-numeric text throws NumberFormatException.
		double number = Double.parseDouble(String.valueOf(value));
		// 120.0 gives "120" and 95.5 stays "95.5".
		return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
	}

	/**
	 * Looks up meta[kind][code].name. With no meta, no table of that kind or no entry for the
	 * code, the code itself is returned as text.
	 */
	private static String name(Map meta, String kind, Object code) {
		Map names = meta == null ? null : (Map) meta.get(kind);
		Map entry = names == null ? null : (Map) names.get(code);
		return entry == null ? String.valueOf(code) : String.valueOf(entry.get("name"));
	}

	/**
	 * A new key gets the map's size before the insert, so the first key gets 0 and the second 1; a
	 * key seen before keeps its earlier number.
	 */
	private static int id(HashMap<String, Integer> ids, String key) {
		if (!ids.containsKey(key)) {
			ids.put(key, ids.size());
		}
		return ids.get(key);
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.cheap_flights);
	}
}
