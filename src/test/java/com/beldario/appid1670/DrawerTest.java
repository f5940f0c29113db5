/*
 * Robolectric tests of the shared screen behaviour: the left drawer built from the left_menu
 * table, the dialog for an unknown menu action, the rating request and tips that show once. Before
 * each test, Host starts the server and installs the database. A MyPreferencesManager on the
 * application context sets counters before a launch and reads flags afterwards. Started screens
 * are checked through Host.startedActivities, by class name or by intent action.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.catalog_module.ProductsActivity;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.TipLeftRightActivity;
import com.beldario.appid1670.helper.TipRightCornerActivity;
import com.beldario.appid1670.helper.TipTabActivity;
import com.beldario.appid1670.map_module.CategoriesListActivity;
import com.beldario.appid1670.preferences.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    MyPreferencesManager preferences;

    @Before
    public void network() throws Exception {
        Host.startServer();
        Host.installDatabase();
        preferences = new MyPreferencesManager(Host.app());
    }

    /** J12: the drawer lists the left_menu items with offers and premium, and an item opens its screen. */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        SettingsActivity screen = Host.launch(SettingsActivity.class, new Intent());
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        // Offers must be at position 2, and the premium item must be last.
        assertEquals("Offers", ((HashMap) drawer.getAdapter().getItem(2)).get("item_name"));
        assertEquals("Disable advertising", ((HashMap) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1)).get("item_name"));
        // performItemClick takes the view, position and id. Position 3 must start
        // CategoriesListActivity as the first recorded screen.
        drawer.performItemClick(null, 3, 3);
        assertEquals(CategoriesListActivity.class.getName(), Host.startedActivities().get(0));
    }

    /** J12: a left_menu table with no rows still gives the drawer, with the premium item. */
    @Test
    public void emptyLeftMenuStillGivesTheDrawer() throws Exception {
        // Opens the installed database file directly and empties left_menu, then closes it before
        // the screen is launched.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                Host.app().getDatabasePath("main1670.sqlite").getPath(), null, 0);
        db.execSQL("DELETE FROM left_menu");
        db.close();
        SettingsActivity screen = Host.launch(SettingsActivity.class, new Intent());
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        assertEquals("Disable advertising", ((HashMap) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1)).get("item_name"));
    }

    /** J12: an action the app does not know, such as the catalog's cart menu, asks for an update. */
    @Test
    public void unknownActionAsksForAnUpdate() throws Exception {
        ProductsActivity screen = Host.launch(ProductsActivity.class, new Intent());
        // R.id.action_menu is passed to a screen that does not handle it. It must show the update
        // dialog and start nothing.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        assertEquals(screen.getString(R.string.start_update_requited), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Host.startedActivities().isEmpty());
    }

    /** J12: every 7th screen asks for a rating until the user agrees. */
    @Test
    public void ratingIsAskedEverySeventhScreen() throws Exception {
        // At a counter of 6 the next screen must ask for a rating. After the user agrees, a
        // counter of 13 must show no dialog at all.
        preferences.saveIntPreferences("sub_activity_counter", 6);
        SettingsActivity screen = Host.launch(SettingsActivity.class, new Intent());
        assertEquals(screen.getString(R.string.rate_the_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming must store is_need_ask_rate_app as 1 and start an ACTION_VIEW intent.
        Host.confirmLatestDialog();
        assertEquals(1, preferences.loadIntPreferences("is_need_ask_rate_app"));
        assertEquals(Intent.ACTION_VIEW, Host.startedActivities().get(0));
        preferences.saveIntPreferences("sub_activity_counter", 13);
        // Clears the recorded dialog so the null check below sees only a dialog from the next
        // launch.
        ShadowAlertDialog.reset();
        Host.launch(SettingsActivity.class, new Intent());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** J13: a tip shows its text and, once confirmed, is not shown again. */
    @Test
    public void tipsAreConfirmedOnce() throws Exception {
        // Each tip has its own preference: the map tab tip sets tip_tab_key_map, corner tip 1 sets
        // tip_routes_key_add_point and swipe tip 0 sets tip_contact_page. Each is set to 1 once
        // its button is clicked.
        TipTabActivity tab = Host.launch(TipTabActivity.class, new Intent().putExtra("tip_key", TipTabActivity.MAP));
        assertEquals(tab.getString(R.string.tip_map), ((TextView) tab.findViewById(R.id.tip_three_tab_text)).getText().toString());
        tab.findViewById(R.id.tip_three_tab_button).performClick();
        assertEquals(1, preferences.loadIntPreferences("tip_tab_key_map"));
        TipRightCornerActivity corner = Host.launch(TipRightCornerActivity.class, new Intent().putExtra("tip_key", 1));
        corner.findViewById(R.id.tip_right_coner_button).performClick();
        assertEquals(1, preferences.loadIntPreferences("tip_routes_key_add_point"));
        TipLeftRightActivity swipe = Host.launch(TipLeftRightActivity.class, new Intent().putExtra("tip_key", 0));
        swipe.findViewById(R.id.tip_left_right_button).performClick();
        assertEquals(1, preferences.loadIntPreferences("tip_contact_page"));
        // The swipe tip must also finish itself after it is confirmed.
        assertTrue(swipe.isFinishing());
    }
}
