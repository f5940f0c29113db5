/*
 * Drives the flight search end to end under Robolectric. The search screen is filled through the
 * same dialogs and fields a user taps. The intent it starts is then launched by hand as the result
 * screen, whose list is polled until the results arrive. The helpers city and date each click a
 * button and then act on whatever dialog was shown last, so that click must open its dialog at
 * once.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.flights.FlightsResultActivity;
import com.beldario.appid1670.flights.FlightsSearchActivity;
import com.beldario.appid1670.network.FlightsGetResultsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlightsTest {

    /**
     * Each test starts with the server, the main DB and the settings in place, and with
     * FlightsGetResultsService already registered for binding before any screen launches.
     */
    @Before
    public void network() throws Exception {
        Host.installGuide();
        Host.bindSpiceService(FlightsGetResultsService.class);
    }

    /**
     * Clicks the button and then item-clicks a row of the latest AlertDialog's list, passing a
     * null view and using row as both position and id; a button that opens no AlertDialog leaves a
     * null dialog here.
     */
    static void city(FlightsSearchActivity search, int button, int row) {
        search.findViewById(button).performClick();
        // row is the position in the dialog's list, so the test's 0 and 2 pick the first and third
        // entries.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
    }

    static void date(FlightsSearchActivity search, int button, int day) {
        search.findViewById(button).performClick();
        // The cast fails if the dialog the click opened is not a DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May; days 14 and 18 make a four-day trip.
        picker.updateDate(2027, 4, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the chosen date is set before the next
        // field is touched.
        Host.idle();
    }

    /** J33: two cities, dates and passengers are signed and sent; the proposals come back cheapest first, return flights included. */
    @Test
    public void flightSearchShowsCheapestFirst() throws Exception {
        FlightsSearchActivity search = Host.launch(FlightsSearchActivity.class, new Intent());
        city(search, R.id.flights_search_origin, 0);
        city(search, R.id.flights_search_destination, 2);
        date(search, R.id.flights_search_date, 14);
        date(search, R.id.flights_search_return_date, 18);
        ((EditText) search.findViewById(R.id.flights_search_adults)).setText("2");
        ((EditText) search.findViewById(R.id.flights_search_children)).setText("0");
        ((EditText) search.findViewById(R.id.flights_search_infants)).setText("0");
        search.findViewById(R.id.flights_search_go).performClick();
        // peekNextStartedActivity leaves the intent queued, so it can still be read for launching
        // the result screen.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.Shadows.shadowOf(Host.app()).peekNextStartedActivity() != null;
            }
        });
        // Robolectric records started activities but never creates them, so the result screen is
        // built here from the recorded intent.
        final FlightsResultActivity results = Host.launch(FlightsResultActivity.class, RouteTest.started(FlightsResultActivity.class));
        final ListView list = (ListView) results.findViewById(R.id.flights_result_list);
        // Proposals arrive through the bound service after launch, so the adapter starts out
        // empty.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(6, list.getAdapter().getCount());
        // Row 0 is expected to be the cheapest, so its price, arrival name and title are checked.
        View cheapest = list.getAdapter().getView(0, null, list);
        assertEquals("270 EUR", ((TextView) cheapest.findViewById(R.id.flights_result_item_price_value)).getText().toString());
        assertEquals("Lakeport", ((TextView) cheapest.findViewById(R.id.flights_result_item_arrival_name_1)).getText().toString());
        assertEquals("Hillwings", ((TextView) cheapest.findViewById(R.id.flights_result_item_title)).getText().toString());
    }
}
