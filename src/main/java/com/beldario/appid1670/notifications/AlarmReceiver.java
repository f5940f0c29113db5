/*
 * Handles the daily alarm broadcast from AlarmHelper and the boot-completed broadcast. In both
 * cases it arms the next day's alarm and then starts InvitationService; other actions are ignored.
 */
package com.beldario.appid1670.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.b.a.a.ae;
import com.google.b.a.a.ak;
import com.beldario.appid1670.invitation.InvitationService;

public class AlarmReceiver extends BroadcastReceiver {
    AlarmHelper alarmHelper;
    final String tag = "AlarmReceiver";
    final int requestId = 45323;
    final int notificationId = 3444;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AlarmHelper.alarmAction.equals(action) || action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            alarmHelper = new AlarmHelper(context);
            // Re-arming comes first because each alarm fires only once and alarms do not survive a
            // reboot, so without this call the daily chain would stop.
            alarmHelper.scheduleNextDay();
            ae analytics = ae.a(context);
            analytics.a("UA-XXXXXXXX-X").a(ak
                    .a("reminders", "alarm receive", "loads", null).a());
            Log.d(tag, "Start service");
            Intent serviceIntent = new Intent(context, InvitationService.class);
            context.startService(serviceIntent);
        }

    }
}
