/*
 * Runs as an IntentService, so each start intent is handled on a worker thread. It stops early
 * when offers are switched off or, for status 4, when today lies outside the saved start and end
 * dates. Otherwise it downloads the offer list and stores each offer whose type is switched on and
 * whose coupon_id is not yet in the table, stamping the insert time. It posts one notification for
 * the first offer stored in this run. A failed download or parse ends the run silently.
 */
package com.beldario.appid1670.invitation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.CouponTable;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.NotificationActivity;
import com.beldario.appid1670.helper.Settings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily offers: the server's offers of the kinds the user chose are kept in the coupons table
 * and the first new one is announced in a notification. Nothing comes while offers are switched
 * off, nor outside a tourist's trip dates.
 */
public class InvitationService extends IntentService {
    /**
     * A fixed id, so a new offer notification replaces the previous one instead of adding another.
     */
    static final int NOTIFICATION_ID = 3444;

    public InvitationService() {
        super("InvitationService");
    }

    /**
     * Built at each call, so the language follows the device's current locale.
     */
    static String offersUrl() {
        return "http://api.backend.example/api.php?action=getInvitations&lang=" + Locale.getDefault().getLanguage()
                + "&appId=" + Settings.ID;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        if (!preferences.loadBooleanPreferences("invitation_switch")) {
            return;
        }
        if (preferences.loadIntPreferences("user_status_tourist_or_not") == 4) {
            // Dates are compared as yyyy-MM-dd text, where string order is date order; "-03-05"
            // falls between "-03-01" and "-03-10" in the same year. Locale.US keeps the digits
            // ASCII so the text comparison holds.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            if (today.compareTo(preferences.loadStringPreferences("tourist_with_date_start_date")) < 0
                    || today.compareTo(preferences.loadStringPreferences("tourist_with_date_end_date")) > 0) {
                return;
            }
        }
        JSONArray offers;
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(offersUrl()).build()).execute();
            // Any exception, including a body that is not a JSON array, ends the run with nothing
            // stored.
            offers = (JSONArray) new JSONParser().parse(response.body().string());
        } catch (Exception e) {
            return;
        }
        CouponTable coupons = new CouponTable(this);
        coupons.createTableIfNotExists();
        JSONObject first = null;
        for (Object item : offers) {
            JSONObject offer = (JSONObject) item;
            String couponId = String.valueOf(offer.get("coupon_id"));
            // The key is "invitation_" plus the offer's type, so type food reads invitation_food,
            // the key the settings screen writes. Offers whose coupon_id is already in the table
            // are skipped, so a repeated run neither stores nor announces them again.
            if (!preferences.loadBooleanPreferences("invitation_" + offer.get("type"))
                    || coupons.select(new String[]{"_id"}, "coupon_id=?", new String[]{couponId}).size() > 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Copies, as text, only the table's columns that the offer has; other fields are
            // dropped.
            for (String column : coupons.ALL_COLUMNS) {
                if (offer.get(column) != null) {
                    values.put(column, String.valueOf(offer.get(column)));
                }
            }
            // The insert time, by which the offers map lists offers newest first.
            values.put("coupon_add_date", System.currentTimeMillis());
            coupons.insert(values);
            // Only the first new offer is announced, even when several are stored.
            if (first == null) {
                first = offer;
            }
        }
        coupons.closeDatabase();
        if (first != null) {
            // The notification opens NotificationActivity and is removed once tapped.
            PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, NotificationActivity.class), 0);
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.favorite_pin)
                    .setContentTitle(String.valueOf(first.get("name")))
                    .setContentText(String.valueOf(first.get("text")))
                    .setContentIntent(open)
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }
}
