/*
 * Shows a contacts list layout on top of the MapActivity2 map base, with a loader view and the map
 * action bar menu. Menu presses go first to the drawer toggle when one exists. Only presses it
 * does not consume reach the item switch, where the show-map item reopens the map for the url the
 * screen was started with.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ActivityInterface;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.map_module.MapActivity2;
import org.json.simple.JSONObject;

public class ContactActivity extends MapActivity2 implements ActivityInterface {

	private ActionBarDrawerToggle menuHelper;
	private JSONObject mapParams;
	private final String TAG = "ContactActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contactslist);

		// The loader is looked up after setContentView, because findViewById only searches the
		// layout inflated there.
		progressBar = (ProgressBar) findViewById(R.id.contactlist_loader);

	}

	public ProgressBar progressBar;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu_action_bar_map, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "press!");

		boolean result = false;

		// The drawer toggle is asked only on Honeycomb or later and only when it is non-null; if
		// it consumes the item, the switch below is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (menuHelper != null)) {
			if (menuHelper.onOptionsItemSelected(item)) {
				result = true;
			}
		}

		if (!result) {
			switch (item.getItemId()) {

			case R.id.map_action_show_map:
				// Opens the map through IntentChooser with the url this screen was opened with.
				Object url = getIntent().getStringExtra("url");
				// This branch needs the starting intent to carry a url extra, since the value is
				// dereferenced without a check.
				new IntentChooser(this, "map", url.toString(), "");
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	public void downloadJSON() {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

}
