/*
 * Base screen that pages through a set of map points in a ViewPager, one ContactPage fragment per
 * point. Subclasses supply the rows through loadData. onCreate sorts them with MapHelper against
 * the current location into pages, builds the pager and jumps to the point named by the intent's
 * id or server_id extra. ContactPagerAdapter writes into the shared fragments map and
 * currentPosition, and each page it instantiates triggers loadMoreInfo for that position. A 5644
 * activity result reloads and re-sorts the rows and refreshes every ContactPage the fragment
 * manager holds.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;
import com.beldario.appid1670.helper.TipLeftRightActivity;
import com.beldario.appid1670.map_module.LocationProvider;
import com.beldario.appid1670.map_module.MapHelper;
import com.beldario.appid1670.map_module.SearchResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ContactPageActivity extends SubActivity {
    final String TAG = "ContactPageActivity";
    /**
     * These fields are copied from the intent in onCreate before loadData runs, and the subclasses
     * filter their queries by them.
     */
    String mapId = "";
    String serverId = "";
    int pointId = 0;
    /**
     * Index into pages, set in onCreate and overwritten by the adapter on every instantiateItem;
     * loadMoreInfo reads it.
     */
    int currentPosition = 0;
    /**
     * Set by NormalContactPageActivity from the version table; the other subclasses leave it at 0.
     */
    int sqliteVersion = 0;
    /**
     * The adapter overwrites pageFragment with each newly created page, so it holds the latest
     * one, not the visible one.
     */
    public ContactPage pageFragment;
    public Object fragmentData;
    Location location = null;
    /**
     * Held weakly, so the provider may be cleared by the garbage collector; onStop checks for that
     * before stopping it.
     */
    WeakReference<LocationProvider> locationRef;
    /**
     * Sorted rows shown by the pager; the adapter's page count is its length, and it is rebuilt on
     * a 5644 result.
     */
    SearchResult[] pages;
    ViewPager viewPager;
    /**
     * Maps position to fragment; instantiateItem fills it and destroyItem empties it, so it holds
     * only the pages currently attached.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    /**
     * Called in onCreate after the extras are read, and again on a 5644 result; onCreate skips the
     * tip and the pager when this returns null or no rows.
     */
    protected abstract SparseArray<HashMap<String, String>> loadData();

    /**
     * Get real file path name from Uri
     * 
     * @param imageUri
     * @return
     */
    public String getPathFromUri(Uri imageUri) {
        String res = null;

        if (imageUri != null) {
            String[] proj =
                    { MediaStore.Images.Media.DATA };

            // Asks the media provider for the file-path column of the image; a null Uri gives
            // null, and a null cursor falls back to the Uri's own path. managedQuery leaves the
            // cursor's lifecycle to the activity, so it is not closed here.
            Cursor cursor = managedQuery(imageUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            } else {
                res = imageUri.getPath();
            }

        }

        return res;
    }

    /**
     * Set fragment data for updating user contact info
     * 
     * @param obj
     * @param position
     */
    public void setFragmentData(Object obj, int position) {
        // The data is stored even when no fragment is attached at position; only an attached
        // ContactPage is updated right away.
        fragmentData = obj;
        ContactPage fragment = (ContactPage) getFragment(position);
        if (fragmentData != null && fragment != null) {
            fragment.updateData(fragmentData);
        }

    }

    /**
     * Set action bar text line
     * 
     * @param text
     */
    public void setActionBarText(String text) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    /**
     * Get Fragment for <code>position</code> from <code>fragments</code>
     * structure
     * 
     * @param position
     *            page position
     * @return Fragment
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Execute request for more info data about page
     */
    public void loadMoreInfo() {
        // The adapter sets currentPosition just before calling this. A missing or empty
        // more_info_url sends no request, though the task object is still built.
        String url = pages[currentPosition].data.get("more_info_url");
        MyTaskGet myTaskGet =
                new MyTaskGet(this, TAG, currentPosition, null);
        if (url != null && !url.equals("")) {
            myTaskGet.execute(url);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode= " + requestCode);
        // For request 799, an OK result's data Uri is resolved to a file path.
        if (requestCode == 799) {
            Log.d(TAG, "resultCode= " + resultCode);
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "data= " + data);
                Uri imageUri = data.getData();
                getPathFromUri(imageUri);

            }

        }

        if (requestCode == 5644) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "RESULT_OK");
                // The rows are read again and every page the pager holds shows them.
                pages = new MapHelper(myPreferencesManager).sortMarkers(location, loadData());
                // getFragments covers every fragment the manager holds, not only those in the
                // fragments map; fragments that are not ContactPage are skipped.
                for (Fragment page : getSupportFragmentManager().getFragments()) {
                    if (page instanceof ContactPage) {
                        ((ContactPage) page).refresh();
                    }
                }

            }

        }
    }

    /**
     * Try to choose current position based on pointId
     * 
     * @param id
     * @return
     */
    private int findPositionById(int id) {
        // Returns the first page whose id matches, or 0 when none does, so an unknown id opens the
        // first page. Example: ids 7, 3, 9 and id 3 give 1. Every row needs a numeric id, because
        // parseInt throws otherwise.
        int result = 0;
        for (int i = 0; i < pages.length; i++) {
            int pageId = Integer.parseInt(pages[i].data.get("id"));
            if (pageId == id) {
                result = i;
                break;

            }
        }

        return result;

    }

    /**
     * Try to choose current point position by it's serverId
     * 
     * @param server_id
     * @return
     */
    private int findPositionByServerId(String server_id) {
        // Same rule by server_id: the first match wins, rows without a server_id are skipped, and
        // no match gives 0.
        int result = 0;
        for (int i = 0; i < pages.length; i++) {
            String pageServerId = pages[i].data.get("server_id");
            if (pageServerId != null) {
                if (pageServerId.equals(server_id)) {
                    result = i;
                    break;
                }
            }
        }

        return result;

    }

    /**
     * Display tip
     */
    private void showTipOnce() {
        MyPreferencesManager manager =
                new MyPreferencesManager(this);

        // The swipe tip opens whenever the stored tip_contact_page value is still 0.
        if (manager.loadIntPreferences("tip_contact_page") == 0) {
            Intent tipIntent =
                    new Intent(this, TipLeftRightActivity.class);
            tipIntent.putExtra("tip_key", TipLeftRightActivity.CONTACT_PAGE);
            startActivity(tipIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =
                inflater.inflate(
                        R.layout.contact_page, null, false);

        // The page layout is inserted as the first child of the inherited drawer view.
        mDrawer.addView(v, 0);
        
        mapId = getIntent().getStringExtra("map_id");
        // A missing id extra yields 0, not -1, so only an explicit -1 makes onCreate and loadData
        // select by server_id.
        pointId = getIntent().getIntExtra("id", 0);
        serverId = getIntent().getStringExtra("server_id");

        locationRef = new WeakReference<LocationProvider>(
                new LocationProvider(this, TAG));
        // The location is read once here and reused when the rows are re-sorted on a 5644 result.
        location = locationRef.get().getLocation();

        SparseArray<HashMap<String, String>> data = loadData();
        // The tip is shown only when there is more than one page to swipe between.
        if (data != null && data.size() > 1) {
            showTipOnce();
        }

        MapHelper mapHelper = new MapHelper(myPreferencesManager);

        // Sorting runs even for null or empty data; the pager itself is built only when there is
        // at least one row.
        pages = mapHelper.sortMarkers(location, data);

        if (data != null && data.size() > 0) {

            viewPager = (ViewPager) findViewById(R.id.contact_page_pager);
            viewPager.setAdapter(new ContactPagerAdapter(this, getSupportFragmentManager()));

            if (pointId != -1) {
                // choose position by send pointId
                currentPosition = findPositionById(pointId);
            } else {
                // choose position by serverId
                currentPosition = findPositionByServerId(serverId);
            }

            Log.d(TAG, "currentPosition= " + currentPosition);
            viewPager.setCurrentItem(currentPosition);

            ColorsManager colorsManager = new ColorsManager(this);

            // The strip is looked up inside the pager's view, so the layout must nest it under
            // contact_page_pager.
            PagerTabStrip strip =
                    (PagerTabStrip) viewPager.findViewById(R.id.contact_page_strip);
            strip.setDrawFullUnderline(true);
            strip.setTabIndicatorColor(colorsManager.getTitleColor());
            strip.setBackgroundColor(Color.WHITE);
            strip.setNonPrimaryAlpha(0.5f);
            strip.setTextColor(colorsManager.getTitleColor());

            // The size is given in dip, so it scales with screen density.
            strip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

        case R.id.favorite:
             // The favorite action opens the favorites screen through IntentChooser with empty
             // extra arguments.
             new IntentChooser(this, "favorites", "", "");
             result = true;
             break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops location updates when the screen is no longer visible; if the provider was already
        // collected, there is nothing to stop.
        if (locationRef.get() != null) {
            locationRef.get().stop();
        }
    }
}
