/*
 * Robolectric tests of the premium flow. They cover the promotional popup and its items and
 * don't-show box, a purchase that comes back unpaid, an already owned purchase, and a purchase
 * result that grants premium. Before each test a fake guide and a billing stub are installed. The
 * stub is kept so a test can mark a product as owned before BillingActivity starts, and the result
 * is checked through the offline access preference and the dialog message.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1670.billing.BillingActivity;
import com.beldario.appid1670.flights.FlightsSearchActivity;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.start.PopUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    MyPreferencesManager preferences;
    /**
     * Kept as a field so that ownedPurchaseIsRecognised can mark a product owned before the
     * billing screen queries it.
     */
    IInAppBillingService.Stub store;

    @Before
    public void network() throws Exception {
        Host.installGuide();
        store = new IInAppBillingService.Stub(Host.app());
        Host.installBilling(store);
        preferences = new MyPreferencesManager(Host.app());
    }

    /**
     * Waits only for any dialog to exist, not for a new one, so a dialog left from an earlier step
     * satisfies it at once.
     */
    private static String latestMessage() throws Exception {
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** J9: the popup lists the server's items; one opens the flight search, one its store page; buy opens the purchase. */
    @Test
    public void popupItemsBuyAndDontShow() throws Exception {
        PopUpActivity popup = Host.launch(PopUpActivity.class, new Intent());
        LinearLayout items = (LinearLayout) popup.findViewById(R.id.pop_up_main);
        // The popup shows one row for each of the two items the fake server returns.
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).findViewById(R.id.pop_up_item_button).performClick();
        items.getChildAt(1).findViewById(R.id.pop_up_item_button).performClick();
        // The first item starts the flight search and the second a VIEW intent for its store page,
        // in that order.
        assertEquals(java.util.Arrays.asList(FlightsSearchActivity.class.getName(), Intent.ACTION_VIEW), Host.startedActivities());
        ((CheckBox) popup.findViewById(R.id.pop_up_dont_show)).setChecked(true);
        // Ticking the box is enough to store the preference; nothing else has to be confirmed.
        assertTrue(preferences.loadBooleanPreferences("is_pop_up_dont_show"));
        popup.findViewById(R.id.pop_up_buy).performClick();
        assertEquals(BillingActivity.class.getName(), Host.startedActivities().get(0));
        // The buy button starts the billing screen and closes the popup.
        assertTrue(popup.isFinishing());
    }

    /** J10: with nothing owned the store's purchase screen comes back without a purchase and premium stays off. */
    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        // The screen is built through a controller because cancelPurchase needs the controller
        // rather than the activity.
        org.robolectric.android.controller.ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class, new Intent()).setup();
        // Confirming the buy dialog starts the purchase, which the stub returns unpaid; the screen
        // then reports an error and access stays 0.
        Host.confirmLatestDialog();
        Host.cancelPurchase(billing);
        assertEquals("Billing error!", latestMessage());
        assertEquals(0, preferences.loadIntPreferences("offline_map_access"));
    }

    /** J10: an owned purchase is found and the buy dialog reports it. */
    @Test
    public void ownedPurchaseIsRecognised() throws Exception {
        store.own("offline_map_access1670");
        BillingActivity billing = Host.launch(BillingActivity.class, new Intent());
        // Finding the owned product at startup sets the access flag to 1, which the test polls for
        // before using the buy dialog.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return preferences.loadIntPreferences("offline_map_access") == 1;
            }
        });
        Host.confirmLatestDialog();
        assertEquals(billing.getString(R.string.you_already_premium), latestMessage());
    }

    /** J10: a purchase the store reports back gives premium. */
    @Test
    public void purchaseResultGivesPremium() throws Exception {
        BillingActivity billing = Host.launch(BillingActivity.class, new Intent());
        Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"offline_map_access1670\"}");
        // onActivityResult is called reflectively with request code 1001 and RESULT_OK. The
        // purchase data names the same product id the owned test uses, and access becomes 1.
        ReflectionHelpers.callInstanceMethod(billing, "onActivityResult", ClassParameter.from(int.class, 1001),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        assertEquals(1, preferences.loadIntPreferences("offline_map_access"));
        assertEquals(billing.getString(R.string.now_you_have_premium), latestMessage());
    }
}
