// Stand-in for Google Play In-app Billing v3 (the IInAppBillingService AIDL interface).
// No store stands behind it: Stub answers that nothing is owned, and a purchase gets the store's
// purchase screen, which sells nothing: the host answers it (in a run, RESULT_CANCELED). Only a
// test's own call to own(), or the test's own purchase result, gives a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private final ArrayList<String> owned = new ArrayList<String>();
        private final Context device;

        /** The store as the device has it: its purchase screen is started there. */
        public Stub(Context device) {
            this.device = device;
        }

        /**
         * Gives null for any binder not built here, where the library wraps a remote binder in a
         * proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        /** For tests only: the user owns this product from now on. */
        public void own(String sku) {
            owned.add(sku);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            ArrayList<String> data = new ArrayList<String>();
            for (String sku : owned) {
                // Records hold only productId, packageName and purchaseState, and no signature
                // list is returned; the library's records also carry a purchase token, and its
                // bundle carries signatures.
                data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\",\"purchaseState\":0}");
            }
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (owned.contains(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
            } else {
                bundle.putInt("RESPONSE_CODE", 0);
                Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(device, 0, screen, PendingIntent.FLAG_IMMUTABLE));
            }
            return bundle;
        }
    }
}
