package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.start.EnterAppIdActivity;
import com.beldario.appid1670.start.SecurityStartActivity;
import com.beldario.appid1670.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void network() throws Exception {
        Host.startServer();
        Host.installDatabase();
    }

    /** J3: the entered app id is kept and the start screen runs again. */
    @Test
    public void enteredAppIdIsKeptAndTheStartRunsAgain() throws Exception {
        // The id typed here, "1671", must be stored as that same string under APP_ID, and
        // StartActivity must start again.
        EnterAppIdActivity screen = Host.launch(EnterAppIdActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.enter_app_id_editText)).setText("1671");
        screen.findViewById(R.id.enter_app_id_button).performClick();
        assertEquals("1671", new MyPreferencesManager(screen).loadStringPreferences("APP_ID"));
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** J4: a PIN stored in the settings takes the place of the built-in one. */
    @Test
    public void storedPinTakesThePlaceOfTheBuiltInOne() throws Exception {
        // The PIN is stored before launch. With "2468" stored, "5555", which opens the menu in the
        // next test when nothing is stored, is refused.
        new MyPreferencesManager(Host.app()).saveStringPreferences("security_pin", "2468");
        SecurityStartActivity screen = Host.launch(SecurityStartActivity.class, new Intent());
        EditText pin = (EditText) screen.findViewById(R.id.security_start_editText);
        pin.setText("5555");
        screen.findViewById(R.id.security_start_button).performClick();
        // A refused PIN starts no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
        pin.setText("2468");
        screen.findViewById(R.id.security_start_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** J4, J5: a wrong PIN shows the error and opens nothing; the right one opens the main menu, with its items under the weather. */
    @Test
    public void pinOpensTheMainMenuOnlyWhenRight() throws Exception {
        // A weather URL is stored so that the main screen fills main_weather, which is waited for
        // below.
        new MyPreferencesManager(Host.app()).saveStringPreferences("weather_url",
                "http://api.backend.example/api.php?action=getWeather&appId=1670");
        SecurityStartActivity screen = Host.launch(SecurityStartActivity.class, new Intent());
        EditText pin = (EditText) screen.findViewById(R.id.security_start_editText);
        pin.setText("1234");
        screen.findViewById(R.id.security_start_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A wrong PIN shows security_start_error_enter in an AlertDialog.
        assertEquals(screen.getString(R.string.security_start_error_enter),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        pin.setText("5555");
        screen.findViewById(R.id.security_start_button).performClick();
        // Builds the activity the correct PIN started so that its views can be read.
        final Activity main = Host.launchNextActivity();
        assertEquals(MainActivity.class, main.getClass());
        // The weather text arrives later, so the test polls until it contains a degree sign before
        // reading the menu.
        Host.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) main.findViewById(R.id.main_weather)).getText().toString().contains("°");
            }
        });
        ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
        // The menu has 6 items and "Sights" at position 1. Clicking position 1 opens MapActivity
        // with url "1", where the SearchTest category opens url "2".
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("Sights", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("url"));
    }
}
