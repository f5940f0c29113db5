/*
 * Robolectric tests of the product catalog, static and web pages, region choice and related apps.
 * Before each test, Host installs the guide and binds the city changer service. Screens are
 * launched through Host, and their loaded content is awaited by polling: waitForText until a
 * TextView shows a given text, and waitForList until a list's adapter has rows. Cart contents are
 * read straight from the Orders table of main1670.sqlite. The assertions check visible views,
 * stored preferences and started intents.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.binder_module.NewBindActivity;
import com.beldario.appid1670.binder_module.RegionBindActivity;
import com.beldario.appid1670.catalog_module.ProductPageActivity;
import com.beldario.appid1670.catalog_module.ProductsActivity;
import com.beldario.appid1670.database.Orders;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.start.StartActivity;
import com.beldario.appid1670.text_module.StaticPageActivity;
import com.beldario.appid1670.web_module.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Before
    public void network() throws Exception {
        Host.installGuide();
        Host.bindSpiceService(com.beldario.appid1670.network.city_changer.CityChangerService.class);
    }

    /**
     * Polls through Host.waitUntil until the view with this id shows exactly the text. The whole
     * string must match, so a prefix is not enough.
     */
    static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Checks for a null adapter first, because the list may have no adapter until its data
     * arrives.
     */
    static void waitForList(final ListView list) throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
    }

    /**
     * Reads product_name, price and amount of every cart row, so size() is the number of rows in
     * the cart.
     */
    static SparseArray<HashMap<String, String>> orders(Activity screen) {
        return new Orders(screen, "main1670.sqlite").select(new String[]{"product_name", "price", "amount"});
    }

    /** J28: the product list opens a product page; its button puts it in the cart once; a product that fails to load leaves the page empty. */
    @Test
    public void productsToTheCart() throws Exception {
        ProductsActivity products = Host.launch(ProductsActivity.class, new Intent().putExtra("url", "http://catalog.example/products/list.json"));
        ListView list = (ListView) products.findViewById(R.id.products_listview);
        waitForList(list);
        assertEquals(2, list.getAdapter().getCount());
        // A row that showed no special price shows the next product's one.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // The special price view must be visible on the row built into the view made for row 0.
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.products_listview_special_price).getVisibility());
        list.getAdapter().getView(1, null, list).findViewById(R.id.products_listview_main).performClick();
        // Launched with the intent that RouteTest.started gives for ProductPageActivity, so the
        // page gets what the row click sent.
        ProductPageActivity page = Host.launch(ProductPageActivity.class, RouteTest.started(ProductPageActivity.class));
        waitForText(page, R.id.product_page_title, "Museum ticket");
        // The page shows 9.00 as the special price, while the cart row below is expected to hold
        // 12.00.
        assertEquals("9.00", ((TextView) page.findViewById(R.id.product_page_special_price)).getText().toString());
        ViewGroup buttons = (ViewGroup) page.findViewById(R.id.product_page_bottom_footer);
        // Clicks the last child of the footer twice. This must leave a single cart row and show
        // the alert that the product is already in the cart.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertEquals(1, orders(page).size());
        assertEquals("12.00", orders(page).get(0).get("price"));
        assertEquals("Товар уже добавлен в корзину!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ProductPageActivity missing = Host.launch(ProductPageActivity.class, new Intent().putExtra("url", "http://catalog.example/products/99.json"));
        // There is no text to wait for here, so the test calls Host.idle twenty times with 50 ms
        // sleeps, about one second in all, before checking that the title is still empty.
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Thread.sleep(50);
        }
        assertEquals("", ((TextView) missing.findViewById(R.id.product_page_title)).getText().toString());
    }

    /** J29, J30: a static page shows its title and text; a web page loads its address under its title. */
    @Test
    public void staticAndWebPages() throws Exception {
        StaticPageActivity about = Host.launch(StaticPageActivity.class, new Intent().putExtra("url", "http://api.backend.example/pages/about.json"));
        waitForText(about, R.id.static_page_title, "About Brunnwald");
        // trim is applied because the text built by Html.fromHtml can end in line breaks.
        assertEquals("A small town on the river, with a castle above it and a lake below.",
                ((TextView) about.findViewById(R.id.static_page_text)).getText().toString().trim());
        WebActivity web = Host.launch(WebActivity.class, new Intent().putExtra("url", "http://town.example/").putExtra("title", "Town website"));
        // The WebView is child 0 of drawer_layout, the index at which WebActivity adds it. The
        // shadow gives the last url passed to loadUrl.
        assertEquals("http://town.example/", shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.drawer_layout)).getChildAt(0)).getLastLoadedUrl());
        assertEquals("Town website", web.getSupportActionBar().getTitle());
    }

    /** J31: the regions come from the server with the one around the user marked; choosing one makes it the app's region and starts it. */
    @Test
    public void regionChoice() throws Exception {
        // Sets the location before launch so that row 1 is the region expected to show its icon.
        Host.setLocation(47.62, 8.70);
        RegionBindActivity regions = Host.launch(RegionBindActivity.class, new Intent());
        ListView list = (ListView) regions.findViewById(R.id.standart_listview_listview);
        waitForList(list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.standart_listview_item_icon).getVisibility());
        // Clicking row 1 must store APP_ID 1671 and the name under the key for that id, and must
        // start StartActivity, which RouteTest.started checks.
        shadowOf(list).performItemClick(1);
        MyPreferencesManager preferences = new MyPreferencesManager(regions);
        assertEquals("1671", preferences.loadStringPreferences("APP_ID"));
        assertEquals("Lakeport", preferences.loadStringPreferences("region_bind_activity_name_1671"));
        RouteTest.started(StartActivity.class);
    }

    /** Without the server, only the chosen regions whose data is at hand are offered. */
    @Test
    public void regionsOffline() throws Exception {
        MyPreferencesManager preferences = new MyPreferencesManager(Host.app());
        // Two regions count as chosen, but only 1670 gets a main_json file below, so the offline
        // list must offer exactly one entry.
        preferences.saveStringSet("region_click_id", new HashSet<String>(java.util.Arrays.asList("1670", "1671")));
        File json = new File(Environment.getExternalStorageDirectory(), "mobotex/data/main_json_1670");
        json.getParentFile().mkdirs();
        // The file is left empty; the test expects it to count even so.
        json.createNewFile();
        // The server is stopped before launch, so the list cannot come from the network.
        Host.stopServer();
        RegionBindActivity regions = Host.launch(RegionBindActivity.class, new Intent());
        ListView list = (ListView) regions.findViewById(R.id.standart_listview_listview);
        waitForList(list);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** J32: the related apps list shows which are installed; an installed one opens, another its store page. */
    @Test
    public void relatedApps() throws Exception {
        // Row 1 is expected to be Lakeport, and a click on it must open a market: store page for
        // com.beldario.appid1671.
        NewBindActivity apps = Host.launch(NewBindActivity.class, new Intent().putExtra("url", "http://apps.example/appsRelations/api/getList/module/35561/v/1/"));
        ListView list = (ListView) apps.findViewById(R.id.binder_list);
        waitForList(list);
        assertEquals("Lakeport", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.binder_listview_item_text)).getText().toString());
        list.getAdapter().getView(1, null, list).performClick();
        // getNextStartedActivity gives the intent that the row click started.
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.beldario.appid1671", store.getDataString());
    }
}
