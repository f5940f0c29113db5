/*
 * Collects a flight search and sends it. City buttons put rows of the cities table into origin and
 * destination, and date buttons store yyyy-MM-dd text in date and returnDate. The user's IP is
 * requested at start. Both search buttons set searchListener and go through send(), which checks
 * the required fields, fetches the IP first if it is still missing, and then passes everything to
 * FlightsRequestHelper. The search task reports to whichever listener searchListener holds when
 * the answer arrives, and a returned search_id opens FlightsResultActivity.
 */
package com.beldario.appid1670.flights;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.FlightsCities;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.simple.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The flight search: two cities of the airport table, the dates, the passengers and the class.
 * The search is signed with the user's IP and its id opens the results; the reverse search flies
 * the other way.
 */
public class FlightsSearchActivity extends SubActivity {
	static final String IP_URL = "http://api.ipify.org/?format=json";

	final FlightsSearchListener directListener = new FlightsSearchListener(this);
	final FlightsSearchAltListener reverseListener = new FlightsSearchAltListener(this);
	/**
	 * Read when the answer arrives, so the button pressed last decides how the answer is handled;
	 * starts as the direct search.
	 */
	RequestListener<String> searchListener = directListener;
	/**
	 * Null until an IP lookup succeeds; send() checks it before every search.
	 */
	String userIp;
	/**
	 * A city row with name and code; while null, send() reports the field as missing.
	 */
	HashMap<String, String> origin;
	HashMap<String, String> destination;
	String date;
	/**
	 * Stays null when no return date is picked; only the departure date is required.
	 */
	String returnDate;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.flights_search, null, false), 0);
		progressBar = (ProgressBar) findViewById(R.id.flights_search_progress);
		((Spinner) findViewById(R.id.flights_search_class)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_layout,
				new String[]{getString(R.string.economy), getString(R.string.business)}));
		bindCityButton(R.id.flights_search_origin, true);
		bindCityButton(R.id.flights_search_destination, false);
		bindDateButton(R.id.flights_search_date, true);
		bindDateButton(R.id.flights_search_return_date, false);
		findViewById(R.id.flights_search_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearchRequest();
			}
		});
		findViewById(R.id.flights_search_reverse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAltSearchRequest();
			}
		});
		// Requested up front so a search need not wait for it; if it has not arrived, send() asks
		// again.
		new MyTaskGet(this, "FlightsSearchActivity_IP_START").execute(IP_URL);
	}

	private void bindCityButton(final int id, final boolean isOrigin) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The table is read again at each tap and closed before the dialog opens; the
				// dialog's position "which" indexes the same SparseArray that the adapter shows.
				FlightsCities table = new FlightsCities(FlightsSearchActivity.this, mainDbFileName);
				final SparseArray<HashMap<String, String>> cities = table.select(new String[]{"name", "code"}, "name");
				table.closeDatabase();
				new AlertDialog.Builder(FlightsSearchActivity.this)
						.setAdapter(new CityChooserAdapter(FlightsSearchActivity.this, cities), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (isOrigin) {
									origin = cities.get(which);
								} else {
									destination = cities.get(which);
								}
								((Button) findViewById(id)).setText(cities.get(which).get("name"));
							}
						}).show();
			}
		});
	}

	private void bindDateButton(final int id, final boolean isDeparture) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				new DatePickerDialog(FlightsSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// DatePicker months count from 0, hence month + 1: month 2, day 5 is
						// written as "-03-05" after the year.
						String picked = String.format("%04d-%02d-%02d", year, month + 1, day);
						if (isDeparture) {
							date = picked;
						} else {
							returnDate = picked;
						}
						((Button) findViewById(id)).setText(picked);
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	/**
	 * Anything but a JSONObject leaves userIp as it was.
	 */
	public void onIpDataLoadedAtStart(Object obj) {
		if (obj instanceof JSONObject) {
			userIp = (String) ((JSONObject) obj).get("ip");
		}
	}

	/** The IP asked for by a search that had none: the search goes on with it. */
	public void onIpDataLoaded(Object obj) {
		onIpDataLoadedAtStart(obj);
		// Still null after a failed lookup, so the search stops there instead of asking again.
		if (userIp != null) {
			send();
		}
	}

	void performSearchRequest() {
		searchListener = directListener;
		send();
	}

	void performAltSearchRequest() {
		searchListener = reverseListener;
		send();
	}

	private void send() {
		// Checks origin, destination and departure date in that order, and the message names only
		// the first one missing.
		if (origin == null || destination == null || date == null) {
			String field = getString(origin == null ? R.string.routing_from : destination == null ? R.string.routing_to : R.string.start_date);
			new AlertDialog.Builder(this).setMessage("\"" + field + "\" - " + getString(R.string.field_is_required))
					.setPositiveButton(R.string.default_ok, null).show();
			return;
		}
		// Returns after starting the lookup; searchListener is already set, so the resumed search
		// keeps the direction of the button pressed.
		if (userIp == null) {
			new MyTaskGet(this, "FlightsSearchActivity_IP").execute(IP_URL);
			return;
		}
		// A reverse search swaps the two cities, departs on the return date when one is set
		// (otherwise on date) and sends no return date, making it one-way. With origin A,
		// destination B and dates d1 and d2, it searches B to A on d2. Passenger counts are sent
		// as the text typed.
		boolean reverse = searchListener == reverseListener;
		new FlightsRequestHelper(this, userIp).sendSearchRequest(
				(reverse ? destination : origin).get("code"), (reverse ? origin : destination).get("code"),
				reverse && returnDate != null ? returnDate : date, reverse ? null : returnDate,
				((Spinner) findViewById(R.id.flights_search_class)).getSelectedItem().toString(),
				((EditText) findViewById(R.id.flights_search_adults)).getText().toString(),
				((EditText) findViewById(R.id.flights_search_children)).getText().toString(),
				((EditText) findViewById(R.id.flights_search_infants)).getText().toString(), progressBar);
	}

	void onSearchResult(Object json) {
		openResults(json);
	}

	void onAltSearchResult(Object json) {
		openResults(json);
	}

	/**
	 * Results open only for a JSON object that has a search_id; anything else does nothing.
	 */
	private void openResults(Object json) {
		if (json instanceof JSONObject && ((JSONObject) json).get("search_id") != null) {
			startActivity(new Intent(this, FlightsResultActivity.class)
					.putExtra("search_id", ((JSONObject) json).get("search_id").toString()));
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.cheap_flights);
	}
}
