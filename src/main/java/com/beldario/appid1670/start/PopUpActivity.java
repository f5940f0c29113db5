/*
 * Shows a pop-up with a buy button, a close button, a "don't show" checkbox and a list of app
 * suggestions. onCreate wires the fixed buttons, builds the buy subtitle, sets itemsContainer and
 * then calls loadItems. loadItems reads a JSON list from the default shared preferences under
 * "pop_up_items" and falls back to three built-in entries when nothing usable is stored.
 * renderItems then inflates one row per entry into the container. Each row's button either opens
 * the store listing or passes the package name to IntentChooser, depending on the entry's type.
 */
package com.beldario.appid1670.start;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class PopUpActivity extends Activity implements OnClickListener {
	
	/**
	 * The checkbox listener in onCreate saves its checked state under this key; the field is
	 * public static so other code can read the same key.
	 */
	public static String dontShowKey = "is_pop_up_dont_show";
	
	/**
	 * loadItems replaces this list wholesale; it starts empty, so rendering before loading would
	 * add no rows.
	 */
	ArrayList<PopUpItem> items = new ArrayList<PopUpActivity.PopUpItem>();
	LinearLayout itemsContainer;
	 o tracker;
	static class PopUpItem {
		String title;
		String subtitle;
		String packageName;
		/**
		 * onClick in renderItems checks only 0 and 1, so any other value gives a row whose button
		 * does nothing.
		 */
		int type; // 0 - open store listing, 1 - open through IntentChooser
		 
		
		public PopUpItem(String title, String subtitle, String packageName,
				int type) {
			super();
			this.title = title;
			this.subtitle = subtitle;
			this.packageName = packageName;
			this.type = type;
		}
		
		/**
		 * Gives Gson a no-argument constructor to use when it builds entries from the stored JSON.
		 */
		public PopUpItem() {
		
		}
	}
	 final void openStoreListing(String packageName) {
		 tracker.a(ak.a("pop up", "click", packageName, null).a());
		 // Tries the store app's market: URI first; if no activity handles it, the
		 // ActivityNotFoundException branch opens the same package's web listing instead.
		 try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))); }
		 catch (ActivityNotFoundException anfe) {
		 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName))); 
		 }
		 }
	private void renderItems() {
		// Every row gets the same fixed height of 72 dp, converted to pixels by Helper.
		int popUpItemHeight = (int) new Helper(this).dipToPixel(72);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		for (final PopUpItem item : items) {
			// The row is inflated without a parent, so the params passed to addView below set its
			// size: the container's full width and the fixed row height.
			View view = inflater.inflate(R.layout.pop_up_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, popUpItemHeight);
			
			TextView titleTv = (TextView) view.findViewById(R.id.pop_up_item_title);
			titleTv.setText(item.title);
			
			TextView subtitleTv = (TextView) view.findViewById(R.id.pop_up_item_subtitle);
			subtitleTv.setText(item.subtitle);
			
			Button button = (Button) view.findViewById(R.id.pop_up_item_button);
			// item is final, so each anonymous listener keeps its own row's entry.
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (item.type == 0){
					openStoreListing(item.packageName);
					} 
					else if (item.type == 1){
					tracker.a(ak.a("pop up", "click", item.packageName, null).a());
					new IntentChooser(PopUpActivity.this, item.packageName, null,null);
					
				}
				}
			});
			
			itemsContainer.addView(view, params);
		}
	}
	
	/**
	 * Fallback list of three type-0 entries with empty subtitles, used when nothing is stored or
	 * the stored list is empty.
	 */
	private ArrayList<PopUpItem> defaultItems() {
		ArrayList<PopUpItem> items = new ArrayList<PopUpActivity.PopUpItem>();
		
		items.add(new PopUpItem(getString(R.string.cheap_flights), "", "com.beldario.flights",0));
		items.add(new PopUpItem(getString(R.string.trip_planner), "", "com.beldario.tripplanner",0));
		items.add(new PopUpItem(getString(R.string.city_guides), "", "com.beldario.cityguides",0));
		
		return items;
	}
	
	public void loadItems() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The empty default means a missing key takes the default-items branch.
		String stringJson = sharedPreferences.getString("pop_up_items", "");
		
		Log.d("PopUpActivity", "stringJson = "+stringJson);
		if (!stringJson.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<PopUpItem>>(){}.getType();
			items = gson.fromJson(stringJson, type);
			// A stored empty array "[]" parses to an empty list, which also falls back to the
			// defaults.
			if (items.size() == 0) {
				items = defaultItems();
			}
		} else {
			items = defaultItems();
		}
		
		renderItems();
	}
	
	/**
	 * Returns true only when the "is_offline_map_paid" value is not "0" and the
	 * "start_default_language" value differs from the device language code. For example, a paid
	 * value of "1", a stored language of "ru" and a device language of "en" give true.
	 */
	public boolean shouldShowMapSubtitle() {
		MyPreferencesManager preferencesManager = new MyPreferencesManager(this);
			
		String paidMap = preferencesManager.loadStringPreferences("is_offline_map_paid");
		String defaultLanguage = preferencesManager.loadStringPreferences("start_default_language");
		String language = Locale.getDefault().getLanguage();
			
		if (!paidMap.equals("0") && !defaultLanguage.equals(language)) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		// The buy button passes "premium_access" to IntentChooser and closes the pop-up, the close
		// button only finishes, and other ids are ignored.
		switch (v.getId()) {
		case R.id.pop_up_buy:
			new IntentChooser(this, "premium_access", null,null);
			finish();
			break;
		case R.id.pop_up_close:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_up);
		 tracker = o.a((Context) this);
		Button buyButton = (Button) findViewById(R.id.pop_up_buy);
		buyButton.setOnClickListener(this);
		
		TextView coffeeSubtitle = (TextView) findViewById(R.id.pop_up_coffee_subtitle);
		String subtitleString = getString(R.string.disable_advertising);
		// When true, the subtitle reads "<disable advertising text> + <offline map text in lower
		// case>".
		if (shouldShowMapSubtitle()) {
			subtitleString += " + " + getString(R.string.map_offline_map).toLowerCase();
		}
		coffeeSubtitle.setText(subtitleString);
		
		Button closeButton = (Button) findViewById(R.id.pop_up_close);
		closeButton.setOnClickListener(this);
		
		CheckBox dontShowCheckbox = (CheckBox) findViewById(R.id.pop_up_dont_show);
		
		final MyPreferencesManager manager = new MyPreferencesManager(this);
		
		// Each toggle immediately saves the new checked state under dontShowKey.
		dontShowCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				manager.saveBooleanPreferences(dontShowKey, isChecked);
				
			}
		});
		
		// Must be assigned before loadItems, because renderItems adds its rows to this container.
		itemsContainer = (LinearLayout) findViewById(R.id.pop_up_main);
		
		loadItems();
	}

}
