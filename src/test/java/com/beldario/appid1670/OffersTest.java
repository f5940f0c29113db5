/*
 * Covers the start screens that record whether the user is a tourist and the trip dates, and the
 * daily offers alarm. Setup starts the server and installs the DB, but unlike installGuide it
 * stores no settings, so each test saves the preferences it needs. Screens and services the app
 * starts are run by hand through Host, and results are read from MyPreferencesManager, the shadow
 * alarm and notification managers and InvitationMapActivity.
 */
package com.beldario.appid1670;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CalendarView;

import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.invitation.InvitationMapActivity;
import com.beldario.appid1670.notifications.AlarmHelper;
import com.beldario.appid1670.notifications.AlarmReceiver;
import com.beldario.appid1670.start.TouristOrResidentActivity;
import com.beldario.appid1670.start.TouristWithDateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    MyPreferencesManager preferences;

    @Before
    public void network() throws Exception {
        Host.startServer();
        Host.installDatabase();
        preferences = new MyPreferencesManager(Host.app());
    }

    /** Picks a day in the calendar dialog the way a tap does. */
    private static void pickDay(Calendar day) {
        // The date listener sits on the CalendarView's internal delegate, so it is reached through
        // the private mDelegate and mOnDateChangeListener fields, and those names must exist in
        // the framework Robolectric runs.
        CalendarView calendar = (CalendarView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.calendar);
        Object delegate = ReflectionHelpers.getField(calendar, "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // Passes the month as Calendar gives it, counting from zero, the same way CalendarView
        // reports it.
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** J6: a tourist gets the tourist profile and the daily alarm, then gives the trip dates. */
    @Test
    public void touristGivesProfileAndTripDates() throws Exception {
        TouristOrResidentActivity who = Host.launch(TouristOrResidentActivity.class, new Intent());
        // One tap stores status 1 and the invitation kinds (food on, cars off), marks the
        // invitations as set, and schedules an alarm.
        who.findViewById(R.id.tourist_or_not_tourist_button).performClick();
        assertEquals(1, preferences.loadIntPreferences("user_status_tourist_or_not"));
        assertTrue(preferences.loadBooleanPreferences("invitation_food"));
        assertFalse(preferences.loadBooleanPreferences("invitation_cars"));
        assertTrue(preferences.loadBooleanPreferences("is_invitation_set"));
        assertNotNull(shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Launches the dates screen that the tourist choice started; the cast fails if another
        // screen came next.
        TouristWithDateActivity dates = (TouristWithDateActivity) Host.launchNextActivity();
        dates.findViewById(R.id.tourist_with_date_start_date).performClick();
        // Each date dialog is confirmed unchanged, which the test expects to be a valid trip.
        Host.confirmLatestDialog();
        dates.findViewById(R.id.tourist_with_date_end_date).performClick();
        Host.confirmLatestDialog();
        dates.findViewById(R.id.tourist_with_date_next).performClick();
        // A valid trip raises the status to 4 and closes the screen.
        assertEquals(4, preferences.loadIntPreferences("user_status_tourist_or_not"));
        assertTrue(dates.isFinishing());
    }

    /** J6: a trip that ends before it starts is refused. */
    @Test
    public void tripEndingBeforeItStartsIsRefused() throws Exception {
        TouristWithDateActivity dates = Host.launch(TouristWithDateActivity.class, new Intent());
        // With no start date picked, the message names the missing field in quotes, then the
        // field_is_required text.
        dates.findViewById(R.id.tourist_with_date_next).performClick();
        assertEquals("\"" + dates.getString(R.string.start_date) + "\" - " + dates.getString(R.string.field_is_required),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dates.findViewById(R.id.tourist_with_date_start_date).performClick();
        // The start date is set three months ahead, while the end dialog is confirmed unchanged,
        // which must fall before that start.
        Calendar late = Calendar.getInstance();
        late.add(Calendar.MONTH, 3);
        pickDay(late);
        dates.findViewById(R.id.tourist_with_date_end_date).performClick();
        Host.confirmLatestDialog();
        dates.findViewById(R.id.tourist_with_date_next).performClick();
        assertEquals("Invalid date!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused trip keeps the screen open.
        assertFalse(dates.isFinishing());
    }

    /** J7: the daily alarm fetches the offers of the chosen kinds, keeps them and announces one. */
    @Test
    public void dailyAlarmAnnouncesAnOfferOfAChosenKind() throws Exception {
        // Both the switch and the food kind are on, so the alarm is expected to fetch food offers.
        preferences.saveBooleanPreferences("invitation_switch", true);
        preferences.saveBooleanPreferences("invitation_food", true);
        // The receiver is called directly with the alarm action instead of waiting for
        // AlarmManager to fire.
        new AlarmReceiver().onReceive(Host.app(), new Intent(AlarmHelper.alarmAction));
        // The receiver only starts services, so the fetch and the notification happen when they
        // are run here.
        Host.runStartedServices();
        List<Notification> shown = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Corner Cafe", shadowOf(shown.get(0)).getContentTitle().toString());

        InvitationMapActivity offers = Host.launch(InvitationMapActivity.class, new Intent());
        // The stored offer, with server_id 201, is what the offers map later shows.
        assertEquals(1, offers.mapPoints.size());
        assertEquals("201", offers.mapPoints.get(0).get("server_id"));
    }

    /** J7: with the offers switched off the alarm brings nothing. */
    @Test
    public void switchedOffOffersBringNothing() throws Exception {
        // Only the food kind is saved here, never invitation_switch, and the expected result is no
        // notification at all.
        preferences.saveBooleanPreferences("invitation_food", true);
        new AlarmReceiver().onReceive(Host.app(), new Intent(AlarmHelper.alarmAction));
        Host.runStartedServices();
        assertTrue(shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
