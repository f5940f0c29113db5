/*
 * Builds the main menu screen from the main database's menu table and shows a weather line above
 * it. onCreate reads the title, type and url of every row in button order, keeps the rows in items
 * and shows only their titles, so one list position picks both the title and its row. A tap hands
 * the row's type, url and title to IntentChooser. Weather is requested only when a weather URL is
 * saved in preferences, and onWeatherLoaded writes into weatherView, which onCreate binds first.
 */
package com.beldario.appid1670;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.database.MainMenu;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;

import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main menu: the main_menu items of the main DB, each opening its screen, under the weather of
 * the guide's city.
 */
public class MainActivity extends SubActivity {
	/**
	 * Rows in the same order as the titles shown, so the clicked position finds the matching type
	 * and url.
	 */
	final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	TextView weatherView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = LayoutInflater.from(this).inflate(R.layout.main, null, false);
		mDrawer.addView(content, 0);
		weatherView = (TextView) findViewById(R.id.main_weather);

		MainMenu mainMenu = new MainMenu(this, mainDbFileName);
		// The loop below reads each row with get(i) for i from 0 to size()-1, pairing a row and
		// its title at the same index.
		SparseArray<HashMap<String, String>> rows = mainMenu.select(new String[]{"title", "type", "url"}, "buttons_order ASC");
		// Closed as soon as the rows are read; the row maps live on in items.
		mainMenu.closeDatabase();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++) {
			items.add(rows.get(i));
			titles.add(rows.get(i).get("title"));
		}
		ListView list = (ListView) findViewById(R.id.main_menu_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.standart_listview_item, R.id.standart_listview_item_text, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> item = items.get(position);
				new IntentChooser(MainActivity.this, item.get("type"), item.get("url"), item.get("title"));
			}
		});

		// With no saved weather URL no request is made and the weather line stays blank.
		String weatherUrl = myPreferencesManager.loadStringPreferences("weather_url");
		if (!weatherUrl.equals("")) {
			new MyTaskGet(this, "WeatherWidget").execute(weatherUrl);
		}
	}

	/**
	 * The weather JSON {temperature, description}; nothing is shown when it could not be loaded.
	 */
	public void onWeatherLoaded(Object obj) {
		// Any other result, such as a failed load, leaves the text unchanged; {temperature: 12,
		// description: cloudy} shows "12°, cloudy".
		if (obj instanceof JSONObject) {
			JSONObject weather = (JSONObject) obj;
			weatherView.setText(weather.get("temperature") + "°, " + weather.get("description"));
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.default_main);
	}
}
