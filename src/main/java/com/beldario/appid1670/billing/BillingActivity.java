/*
 * Runs the purchase flow for one screen. On creation it builds a BillingHelper, which binds the
 * billing service, schedules the owned-purchase check and shows the buy dialog. The purchase
 * result comes back through onActivityResult, and onDestroy unbinds the service.
 */
package com.beldario.appid1670.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.helper.MyPreferencesManager;

public class BillingActivity extends Activity
{
    BillingHelper helper;
    // for google analytics
    private o tracker;
    //----
    private MyPreferencesManager preferences;
    //----
    private final String tag = "BillingActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results carrying the request code that startPurchaseTask used to launch the buy
        // intent belong to the billing flow, so they are the only ones passed to the helper.
        if (requestCode == BillingHelper.billingRequestCode)
        {
            helper.handlePurchaseResult(resultCode, data);
        }
    }// end method onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //----
        tracker = o.a(this);
        preferences = new MyPreferencesManager(this);
        //----
        // for google analytics
        tracker.a(ak.a("billing activity", "loads", "loads", null).a());
        //----
        helper = new BillingHelper(this, true);
        helper.startDelayedQuery();
        helper.showBuyDialog();
    }// end method onCreate

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The service field is set only after the connection has delivered a binder, so it is
        // unbound only in that case; if it never connected, nothing is unbound.
        if (helper.service != null)
        {
            unbindService(helper.serviceConnection);
        }
    }// end method onDestroy
}// end class BillingActivity
