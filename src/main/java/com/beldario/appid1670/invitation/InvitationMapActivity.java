/*
 * Supplies MapActivity's points from the coupons table: the name, text, position, server id and
 * icon URL of each stored offer, newest first by the time it was added.
 */
package com.beldario.appid1670.invitation;

import android.util.SparseArray;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.CouponTable;
import com.beldario.appid1670.map_module.MapActivity;

import java.util.HashMap;

/**
 * The offers received so far, on the list and the maps, each at its place.
 */
public class InvitationMapActivity extends MapActivity {

    @Override
    protected SparseArray<HashMap<String, String>> getMapPoints() {
        CouponTable coupons = new CouponTable(this);
        // Creating the table first means the query finds a table even before any offer has been
        // saved.
        coupons.createTableIfNotExists();
        mapPoints = coupons.select(new String[]{"name", "text", "latitude", "longitude", "server_id", "icon_url"},
                null, null, null, null, "coupon_add_date DESC", null);
        coupons.closeDatabase();
        return mapPoints;
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(R.string.offers);
    }
}
