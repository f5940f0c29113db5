/*
 * Robolectric tests of the place pages. They cover the favourite button on first use, the pager of
 * neighbours with its map and gallery links, and the image screen with its cached picture and link
 * button. They also cover pages opened from the favourites, from a route day and from the contact
 * list. Each test launches screens from the intents the previous screen recorded, so the small
 * helpers here look up pager pages by name and pull started intents. Every test starts from a
 * freshly installed fake guide.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.images.ImageActivity;
import com.beldario.appid1670.images.ImagesGridViewActivity;
import com.beldario.appid1670.map_module.FavoriteMapActivity;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.contact_page.ContactActivity;
import com.beldario.appid1670.map_module.contact_page.ContactPageActivity;
import com.beldario.appid1670.map_module.contact_page.FavoriteContactPageActivity;
import com.beldario.appid1670.map_module.contact_page.RouteContactActivity;
import com.beldario.appid1670.map_module.route.RouteMapActivity;
import com.beldario.appid1670.map_module.route.RoutePointSaveHelper;
import com.beldario.appid1670.map_module.MapGalleryActivity;
import com.beldario.appid1670.map_module.contact_page.NormalContactPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlacePageTest {

    @Before
    public void network() throws Exception {
        Host.installGuide();
    }

    /**
     * Throws a NullPointerException when the view has no child with that id; callers check for the
     * view first where that can happen.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The pager's page that shows this place. */
    static View page(ViewPager pager, String place) {
        // Only the pages the pager has currently created are searched, so the wanted place must be
        // the current page or next to it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Children without a name view are skipped so that text() is never called on them.
            if (child.findViewById(R.id.contact_page_item_name) != null && place.equals(text(child, R.id.contact_page_item_name))) {
                return child;
            }
        }
        throw new AssertionError(place + " has no page");
    }

    static Intent started(Class<?> screen) {
        // Drains the recorded started activities up to the first match, so intents started earlier
        // are discarded and a later call finds only newer ones.
        return RouteTest.started(screen);
    }

    /** J25: before the user's places table exists (the routes came first), a place's page offers it for the favourites and its button adds it. */
    @Test
    public void favouriteButtonAddsOnFirstUse() throws Exception {
        // Opening and closing the route table first creates the database before the user's places
        // table exists, the first-use case under test.
        new com.beldario.appid1670.database.RouteTable(Host.app()).closeDatabase();
        // An id of -1 with a server id opens the page for place "101" on map "1".
        NormalContactPageActivity places = Host.launch(NormalContactPageActivity.class,
                new Intent().putExtra("id", -1).putExtra("server_id", "101").putExtra("map_id", "1"));
        TextView favorite = (TextView) page((ViewPager) places.findViewById(R.id.contact_page_pager), "Town Museum").findViewById(R.id.contact_page_item_favorite);
        assertEquals(places.getString(R.string.contact_page_to_favorite_button), favorite.getText().toString());
        favorite.performClick();
        // After the click the favourite helper reports status 0 for place "101".
        assertEquals(0, new com.beldario.appid1670.map_module.FavoriteHelper(places).getFavoriteStatus("101"));
    }

    /** J25, J26: a listed place opens its page with the more-info text; the pager holds its neighbours; show on map and the gallery with author and licence. */
    @Test
    public void placePageOpensMapAndGallery() throws Exception {
        MapActivity map = Host.launch(MapActivity.class, new Intent().putExtra("url", "1"));
        MapTest.rowOf((ListView) map.findViewById(R.id.map_listView), "Town Museum").performClick();
        final NormalContactPageActivity places = Host.launch(NormalContactPageActivity.class, started(NormalContactPageActivity.class));
        final ViewPager pager = (ViewPager) places.findViewById(R.id.contact_page_pager);
        // Three pages means the museum plus its neighbours in the list.
        assertEquals(3, pager.getAdapter().getCount());
        // The more-info text arrives after the page is shown, so the test polls for its opening
        // words.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(page(pager, "Town Museum"), R.id.contact_page_item_description).startsWith("The history of the valley, from");
            }
        });
        View museum = page(pager, "Town Museum");
        assertEquals("Market Square 1", text(museum, R.id.contact_page_item_address));

        // Show on map passes the place's server id and the map id, as "url", to MapActivity.
        museum.findViewById(R.id.contact_page_item_map).performClick();
        Intent onMap = started(MapActivity.class);
        assertEquals("101", onMap.getStringExtra("server_id"));
        assertEquals("1", onMap.getStringExtra("url"));

        museum.findViewById(R.id.contact_page_item_gallery).performClick();
        Activity gallery = Host.launch(MapGalleryActivity.class, started(MapGalleryActivity.class));
        ViewPager pictures = (ViewPager) gallery.findViewById(R.id.gallery_pager);
        assertEquals(2, pictures.getAdapter().getCount());
        // The info button on the first picture opens a dialog whose custom view holds the author
        // and the licence.
        pictures.getChildAt(0).findViewById(R.id.license_imageview_info).performClick();
        View licence = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("A. Weber", text(licence, R.id.license_imageview_alert_author));
        assertEquals("CC BY 4.0", text(licence, R.id.license_imageview_alert_license));

        // The more-photos button opens the grid. Clicking the second cell reopens the gallery at
        // index 1, with the authors array indexed the same way as the pictures.
        museum.findViewById(R.id.license_imageview_more_photo).performClick();
        Activity grid = Host.launch(ImagesGridViewActivity.class, started(ImagesGridViewActivity.class));
        android.widget.GridView cells = (android.widget.GridView) grid.findViewById(R.id.images_grid_activity_grid);
        assertEquals(2, cells.getAdapter().getCount());
        cells.getAdapter().getView(1, null, cells).performClick();
        Intent second = started(MapGalleryActivity.class);
        assertEquals(1, second.getIntExtra("pic_position", 0));
        assertEquals("L. Brunner", second.getStringArrayExtra("pics_authors")[1]);
    }

    /** J27: the drawer's picture opens zoomable, again from the memory cache, and its button opens its link. */
    @Test
    public void pictureOpensAndLinks() throws Exception {
        ListView drawer = (ListView) Host.launch(com.beldario.appid1670.preferences.SettingsActivity.class, new Intent()).findViewById(R.id.left_drawer);
        // Drawer items are HashMaps keyed by "item_name"; null items are skipped. The loop does
        // not stop at a match, so every row with that name is clicked.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i) != null && "Castle by night".equals(((java.util.HashMap) drawer.getAdapter().getItem(i)).get("item_name"))) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent picture = started(ImageActivity.class);
        // The same intent is launched twice. The second launch must also end with a drawable and a
        // hidden circle, which covers loading the picture again from the memory cache.
        for (int i = 0; i < 2; i++) {
            final ImageActivity image = Host.launch(ImageActivity.class, picture);
            Host.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ((android.widget.ImageView) image.findViewById(R.id.image_image)).getDrawable() != null;
                }
            });
            assertEquals(View.GONE, image.findViewById(R.id.image_circle).getVisibility());
        }
        // Registers a resolver for the VIEW intent of the link, so the package manager finds an
        // activity to handle it when the button is clicked.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://castle.town.example/")), browser);
        // With a click_url extra the circle view acts as the link button.
        ImageActivity linked = Host.launch(ImageActivity.class, new Intent().putExtra("click_url", "http://castle.town.example/"));
        linked.findViewById(R.id.image_circle).performClick();
        Intent site = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://castle.town.example/", site.getDataString());
    }

    /** The name on the page the pager shows. */
    static String shown(ContactPageActivity pages) {
        ViewPager pager = (ViewPager) pages.findViewById(R.id.contact_page_pager);
        // Reads the name from the fragment at the pager's current item, that is, the page the
        // activity opened on.
        return text(pages.getFragment(pager.getCurrentItem()).getView(), R.id.contact_page_item_name);
    }

    /** J25: a favourite's page pages through the favourites, a route point's through its day; the contact list's map item opens its map. */
    @Test
    public void favouriteRoutePointAndContactPages() throws Exception {
        ListView list = (ListView) Host.launch(MapActivity.class, new Intent().putExtra("url", "1")).findViewById(R.id.map_listView);
        // Two places are favourited, so the favourites pager below holds exactly two pages.
        MapTest.rowOf(list, "Old Castle").findViewById(R.id.map_list_favorite_icon).performClick();
        MapTest.rowOf(list, "Town Museum").findViewById(R.id.map_list_favorite_icon).performClick();
        FavoriteMapActivity mine = Host.launch(FavoriteMapActivity.class, new Intent().putExtra("map_trigger", "list"));
        MapTest.rowOf((ListView) mine.findViewById(R.id.map_listView), "Old Castle").performClick();
        ContactPageActivity favourites = Host.launch(FavoriteContactPageActivity.class, started(FavoriteContactPageActivity.class));
        ViewPager pager = (ViewPager) favourites.findViewById(R.id.contact_page_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Old Castle", shown(favourites));

        // A fresh day is created and opened before the two points are imported into it.
        RouteTest.newDay();
        new RoutePointSaveHelper(mine).importPoint("103", "1");
        new RoutePointSaveHelper(mine).importPoint("201", "1");
        RouteMapActivity route = Host.launch(RouteMapActivity.class, new Intent().putExtra("url", "1"));
        ListView points = (ListView) route.findViewById(R.id.map_listView);
        // The route list has a header, so the wrapped adapter is used to index the points
        // themselves; row 1 is the second point.
        ListAdapter rows = ((HeaderViewListAdapter) points.getAdapter()).getWrappedAdapter();
        rows.getView(1, null, points).findViewById(R.id.route_day_order_main).performClick();
        ContactPageActivity day = Host.launch(RouteContactActivity.class, started(RouteContactActivity.class));
        assertEquals(2, ((ViewPager) day.findViewById(R.id.contact_page_pager)).getAdapter().getCount());
        // The day's pager holds its two points and opens on the clicked one.
        assertEquals("Corner Cafe", shown(day));

        ContactActivity contacts = Host.launch(ContactActivity.class, new Intent().putExtra("url", "2"));
        // The show-map menu item forwards the contact list's "url" value unchanged to MapActivity.
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.map_action_show_map));
        assertEquals("2", started(MapActivity.class).getStringExtra("url"));
    }
}
