package com.beldario.appid1670.map_module.contact_page;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.b.a.a.ak;
import com.beldario.appid1670.map_module.MapActivity;

/**
 * Opens the page's point on the map, passing server_id, map_id as "url", and user_point.
 */
class ContactPage$1 implements View.OnClickListener {
    final ContactPage page;

    ContactPage$1(ContactPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.tracker.a(ak.a
                ("contact page", "routing", "show on map press", null).a());

        Log.d("ContactPageFragment",
                "user_point= "
                        + page.activity.pages[page.position].data
                                .get("user_point"));

        Intent intent =
                new Intent(page.activity, MapActivity.class);
        intent.putExtra("server_id",
                page.activity.pages[page.position].data
                        .get("server_id"));
        intent.putExtra("url",
                page.activity.pages[page.position].data
                        .get("map_id"));
        intent.putExtra("user_point",
                page.activity.pages[page.position].data
                        .get("user_point"));

        int offline_map_access =
                page.preferencesManager.loadIntPreferences("offline_map_access");
        String is_offline_map_paid =
                page.preferencesManager.loadStringPreferences("is_offline_map_paid");

        // Offline when offline_map_access is 1 or is_offline_map_paid is "0", otherwise online.
        // The string preference must be non-null for equals.
        String map_trigger = "offline_map";

        if (offline_map_access == 1 || is_offline_map_paid.equals("0")) {

            map_trigger = "offline_map";
        } else {
            map_trigger = "online_map";

        }
        intent.putExtra("map_trigger", map_trigger);
        // Asks the map to center on the passed point.
        intent.putExtra("is_need_map_center", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        page.startActivity(intent);

    }
}
