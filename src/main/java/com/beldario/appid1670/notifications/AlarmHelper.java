/*
 * Schedules a one-shot wake-up alarm for the next day at a random moment shortly after 16:00,
 * delivered as a broadcast to AlarmReceiver. scheduleNextDay builds the time and the
 * PendingIntent, then picks the exact or plain AlarmManager call by API level. The alarm does not
 * repeat, so the receiver calls scheduleNextDay again to keep the daily chain going.
 */
package com.beldario.appid1670.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {
    final String tag = "AlarmHelper";
    public static String alarmAction = "com.beldario.alarm_action";
    AlarmManager alarmManager;
    Context context;
    final int requestCode = 146;

    public AlarmHelper(Context context) {
        Log.d(tag, "Constructor call");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
    }

    /**
     * Inclusive on both ends: for (0, 45), nextInt(46) yields 0 to 45, and min is then added to
     * that zero-based offset.
     */
    private int randomBetween(int min, int max) {
        Random random = new Random();
        return random.nextInt((max - min) + 1) + min;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setExactAlarm(AlarmManager am, long time, PendingIntent pendingIntent) {
        am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * The fixed request code and action give the same PendingIntent identity on every call, so a
     * new alarm replaces any pending one instead of stacking.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(alarmAction);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Takes the current date, sets hour 16 with a random minute and second, then adds one day;
     * milliseconds keep their current value. Called on Tuesday at 09:10, it gives Wednesday at
     * 16:MM:SS.
     */
    private Calendar createAlarmTime() {
        Calendar alarmTimeCalendar = Calendar.getInstance();
        alarmTimeCalendar.set(Calendar.HOUR_OF_DAY, 16);
        alarmTimeCalendar.set(Calendar.MINUTE, randomBetween(0, 45));
        alarmTimeCalendar.set(Calendar.SECOND, randomBetween(0, 60));
        alarmTimeCalendar.add(Calendar.DAY_OF_WEEK, 1);
        return alarmTimeCalendar;
    }

    public void scheduleNextDay() {
        Log.d(tag, "setNextDayTask call");
        Calendar alarmTime = createAlarmTime();
        PendingIntent pendingIntent = createPendingIntent();
        // From KitKat on, set() may be deferred and batched with other alarms, so setExact is used
        // to keep the chosen time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setExactAlarm(alarmManager, alarmTime.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        }
        Log.d(tag, "Set alarm at: " + alarmTime.get(Calendar.HOUR_OF_DAY) + ":" + alarmTime.get(Calendar.MINUTE) + ", " + alarmTime.get(Calendar.DAY_OF_WEEK));
    }
}
