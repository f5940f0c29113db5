/*
 * Base activity for screens that share a navigation drawer: onCreate fills the drawer from the
 * LeftMenu table of the main database, keeps persisted launch and ad counters, may offer a rating
 * dialog and may load an interstitial ad. Drawer items keep consecutive keys, and list positions
 * are shifted by one header view, which click handling relies on. Subclasses supply
 * setActionBarTitle, used when the starting intent carries no title. onResume recolors the action
 * bar, and onStart and onStop make paired calls through o.
 */
package com.beldario.appid1670.helper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.LeftMenu;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.menu.LeftMenuAdapter;

import java.util.HashMap;

public abstract class SubActivity extends AppCompatActivity implements SubInterface {
	final String LOG_TAG = "SubActivity";
	public MyPreferencesManager myPreferencesManager;
	public o easyTracker;
	public DrawerLayout mDrawer;
	/**
	 * Count of SubActivity creations, persisted under sub_activity_counter; drives the rating
	 * prompt.
	 */
	private int activityCounter = 0;
	/**
	 * 0 until the user accepts the rating prompt, then 1 for good.
	 */
	int isNeedAskRateApp;

	/** The interstitial ad. */
	private InterstitialAd interstitial;
	private String tempAdmobNumber = "ca-app-pub-0000000000000000/0000000000";
	private String admobNumberForSingleGuide = "ca-app-pub-0000000000000000/0000000001";
	/**
	 * Cycles 0 to 4 across creations; the ad path runs when it reaches 4.
	 */
	private int adsCounter;

	public String mainDbFileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        myPreferencesManager = new MyPreferencesManager(this);

        setContentView(R.layout.drawer_n_activity);
		mDrawer = (DrawerLayout)findViewById(R.id.drawer_layout);

		// Resolved first because LeftMenu below needs this file name to open the database.
		mainDbFileName = new Settings().getDbFileName(this);

		// Serves both as the count of table rows placed before the invitation item and as the
		// header offset in click handling.
		final int leftMenuLength = 1;
		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The header takes list position 0, so drawer items start at position 1.
		mDrawerList.addHeaderView(getHeader());

		final LeftMenu leftMenu = new LeftMenu(this, mainDbFileName);

		if (leftMenu.isTableExists()) {

			SparseArray<HashMap<String, String>> leftMenuList = leftMenu.select(new String[]{"item_name", "item_type", "item_url", "button_id"}, "button_index ASC");

			final SparseArray<HashMap<String, String>> menuItems = new SparseArray<HashMap<String, String>>();
			int j = menuItems.size();
			// Example: rows news, map, about give keys 0 news, 1 invitation, 2 about, then 3
			// premium_access; with an empty table the loop runs once, finds no row, and the
			// invitation is never added.
			for (int i = 0; i < (leftMenuLength + leftMenuList.size()) ; i++) {
				HashMap<String, String> m;

				// Inserted after the first table row, whether or not that row was kept.
				if(i == 1) {
					m = new HashMap<String, String>();
					m.put("item_name", getString(R.string.offers));
					m.put("item_type", "invitation");
					m.put("item_url", "");
					menuItems.append(j, m);
				}

				else {
					// Index 0 reads row 0; from index 2 on the index is shifted back by one to
					// skip the inserted slot.
					m = leftMenuList.get((i == 0) ? i : i - leftMenuLength);
					// An empty table has no row 0.
					if (m == null) continue;

					// These types are left out of the drawer entirely; skipped rows do not advance
					// j.
					if(
						m.get("item_type").equals("map")
					||	m.get("item_type").equals("flights")
					||	m.get("item_type").equals("map_editable")
					||	m.get("item_type").equals("search")
					||	m.get("item_type").equals("routing")
					||	m.get("item_type").equals("link")
					||	m.get("item_type").equals("review")
					){
						continue;
					} else if(m.get("item_type").equals("favorites")){
						continue;
					}
					menuItems.append(j, m);

				}
				// j grows only for appended items, so keys stay 0, 1, 2 with no gaps, which the
				// click lookup needs.
				j++;
			}

			HashMap<String, String> lastItem = new HashMap<String, String>();
			lastItem.put("item_name", getString(R.string.disable_advertising));
			lastItem.put("item_type", "premium_access");
			lastItem.put("item_url", "");
			// Since keys have no gaps, size() is the next free key.
			menuItems.append(menuItems.size(), lastItem);

			if(menuItems.size() != 0) {
				LeftMenuAdapter adapter = new LeftMenuAdapter(this, menuItems);
				mDrawerList.setAdapter(adapter);
				mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {

						mDrawer.closeDrawers();//закрываем меню

						// Position 0 is the header view and is ignored here.
						if (position != 0) {

							// Subtracting the header offset maps a list position back to a menu
							// key, e.g. position 3 to key 2.
							HashMap<String, String> item = menuItems.get(position-leftMenuLength);

							Log.d(LOG_TAG, "position = " + position);

							final String url = item.get("item_url");
							// easyTracker is assigned later in onCreate, but clicks arrive only
							// after onCreate returns, so it is set by then.
							easyTracker.a(ak.a("left_menu", "item press", "item press", null).a());

							final String type = item.get("item_type");
							final String title = item.get("item_name");

							if (!type.equals("map")) {
									new IntentChooser(SubActivity.this, type, url, title);
							} else {
								showPointsToMap(type, url, title);
							}
						}
					}
				});
			}
		}

		// The drawer uses the HashMaps already read, so the database is not needed after this
		// point.
		leftMenu.closeDatabase();

		easyTracker = o.a((Context) this);

		String isShowAds = myPreferencesManager.loadStringPreferences("is_show_ads");
		String admobNumber = myPreferencesManager.loadStringPreferences("admob_number");
		int isOfflineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");

		adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				Intent intent = getIntent();
				String title = intent.getStringExtra("title");

				// An intent title wins; otherwise the subclass sets one.
				if(title != null) actionBar.setTitle(title);
				else setActionBarTitle();
			}
		}

		activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
		isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
		// Counted and saved on each creation, before the prompt check.
		activityCounter++;
		myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);
		// After OK stores 1, this check fails for good; Cancel leaves 0, so the prompt returns at
		// the next multiple of 7, e.g. the 14th.
		if(isNeedAskRateApp == 0) {
			if(activityCounter%7 == 0) { //Каждый 7-й запуск предлагаем оценить приложение
				easyTracker.a(ak.a("rate it", "show", "loads", null).a());
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.rate_the_app));
				builder.setPositiveButton(getString(R.string.default_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								easyTracker.a(ak.a("rate it", "ok click", "loads", null).a());
								isNeedAskRateApp = 1;
								myPreferencesManager.saveIntPreferences("is_need_ask_rate_app", isNeedAskRateApp);
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
								// Without an app for the market: URI, startActivity throws and a
								// toast is shown instead.
								try {
									startActivity(i);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(getApplicationContext(), "Sorry, you haven't Google Play!", Toast.LENGTH_LONG).show();
								}

							}
						});
				builder.setNegativeButton(getString(R.string.default_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								easyTracker.a(ak.a("rate it", "cancel click", "loads", null).a());
							}
						});
				builder.show();

			}
		}


		// Example: a saved 2 becomes 3 and is saved; on the creation that reads 4 the ad path runs
		// and 0 is saved.
		if(adsCounter == 4) {
			// Ads load only when is_show_ads is "1" and offline_map_access is 0; either way the
			// counter resets below.
			if (isShowAds.equals("1") && isOfflineMapAccess == 0) {
				Log.d(LOG_TAG, "Показ рекламы включен");

				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId(admobNumber);

				// Create ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Begin loading your interstitial.
				interstitial.loadAd(adRequest);

				// The ad is shown as soon as it finishes loading; displayInterstitial checks
				// isLoaded again before show.
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						displayInterstitial();
					}
				});
			}
			adsCounter = 0;

		} else adsCounter = adsCounter + 1;

		myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);
	}

	final void showPointsToMap(String type, String url, String title) {
		// Only EasyMapActivity can show points in place; any other screen hands the item to
		// IntentChooser.
		if (this instanceof EasyMapActivity) {
			EasyMapActivity easyMapActivity = (EasyMapActivity) this;
			easyMapActivity.setPointsUrl(url);
			easyMapActivity.showPoints();
			easyMapActivity.mDrawer.closeDrawers();
		} else {
			new IntentChooser(SubActivity.this, type, url, title);
		}
	}

	@Override
	public abstract void setActionBarTitle();

	@Override
	public void loadLeftMenu() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				ColorsManager colorsManager = new ColorsManager(this);
				// Set on every resume, so the bar takes whatever color ColorsManager gives at that
				// time.
				actionBar.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor()));

				// The map screen gets no up arrow.
				if (!(this instanceof EasyMapActivity))
					actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the matching call in onStop for the same activity.
		o.a((Context) this).a(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		o.a((Context) this).b(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d(LOG_TAG, "home click");
				// The action bar's up arrow closes this screen rather than navigating to a parent.
				SubActivity.this.finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private View getHeader () {

		String topBannerUrl = myPreferencesManager.loadStringPreferences("top_banner_url");
		String bannerAuthor = myPreferencesManager.loadStringPreferences("banner_author");

		LayoutInflater inflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the ListView lays out header views itself.
		View headerView = inflater.inflate(R.layout.drawer_header_for_offlinemaps, null, false);


		ImageView imageView = (ImageView) headerView.findViewById(R.id.drawer_header_for_offlinemaps_image);
		FrameLayout topBannerLayout = (FrameLayout) headerView.findViewById(R.id.drawer_header_for_image_frame);
		// An empty banner url hides the whole image frame instead of loading an image.
		if(!topBannerUrl.equals("")) {
			Picasso.with(this).load(topBannerUrl).into(imageView);
		} else topBannerLayout.setVisibility(View.GONE);

		TextView textViewAuthor = (TextView) headerView.findViewById(R.id.drawer_header_for_offlinemaps_author);
		textViewAuthor.setText(bannerAuthor);

		LinearLayout button =  (LinearLayout) headerView.findViewById(R.id.drawer_header_for_offlinemaps_button);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new IntentChooser(SubActivity.this, "link_to_single_guide", "com.beldario.cityguides", "");
			}
		});

		FrameLayout separator = (FrameLayout) headerView.findViewById(R.id.drawer_header_for_offlinemaps_separator);
		// Button and separator are always shown, whatever the layout default.
		button.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);

		return headerView;
	}
}
