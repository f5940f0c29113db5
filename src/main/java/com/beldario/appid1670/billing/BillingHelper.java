/*
 * Wraps version 3 of the in-app billing service for a single product. The constructor binds the
 * service asynchronously, and the anonymous ServiceConnection sets or clears the service field
 * that every billing call reads. queryOwnedPurchases and handlePurchaseResult keep the premium
 * flag and the stored "offline_map_access" preference (1 or 0) in step. A purchase runs in a fixed
 * order: showBuyDialog or promptPurchase calls startPurchaseTask, which asks for a buy intent off
 * the main thread and launches it for result with billingRequestCode; the host activity then
 * passes that result to handlePurchaseResult. Launching the purchase casts context to Activity, so
 * context must be an Activity for purchases.
 */
package com.beldario.appid1670.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper
{
    // request code for the purchase flow
    static final int billingRequestCode = 1001;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; while it is null,
     * queryOwnedPurchases skips the remote call and BillingActivity skips unbinding.
     */
    public IInAppBillingService service;
    Context context;
    /**
     * When true, closing any dialog this helper shows finishes the host activity; that cast
     * requires context to be an Activity.
     */
    boolean finishOnClose;
    // for save premium parameter
    MyPreferencesManager preferences;
    // logic variable
    boolean premium;
    // procuct sku (or id) from google developer console
    String productSku;
    // for debug
    final String tag;
    //----

    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Turns the raw binder into the AIDL proxy. This callback arrives on the main thread
            // some time after bindService returns, so calls made earlier still see a null service.
            service = IInAppBillingService.Stub.asInterface(binder);
        }// end method onServiceConnected

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Clearing the field makes later queries skip the service until onServiceConnected
            // supplies a new binder.
            service = null;
        }// end method onServiceDisconnected
    };

    //----
    // init preferences, bind service
    public BillingHelper(Context context, boolean finishOnClose)
    {
        tag = "BillingHelper";
        // The single SKU this helper sells: it is requested in the buy intent and compared against
        // both the purchase result and the owned-items list.
        productSku = "offline_map_access1670";
        premium = false;
        this.finishOnClose = false;
        //----
        this.context = context;
        this.finishOnClose = finishOnClose;
        preferences = new MyPreferencesManager(context);
        // With BIND_AUTO_CREATE the call returns before any connection exists; the service field
        // is filled later by serviceConnection.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android releases.
        intent.setPackage("com.android.vending");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }// end method BillingHelper

    // dialog which shown, when user already has premium
    final void showAlreadyPremiumDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The Activity cast is reached only when finishOnClose is set, so a plain Context
                // is enough for the dialogs as long as the flag is false.
                if (finishOnClose)
                {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }// end method showAlreadyPremiumDialog

    // show this dialog, when we have error in billing
    final void showBillingErrorDialog()
    {
        AlertDialog.Builder err_dialog = new AlertDialog.Builder(context);
        err_dialog.setMessage("Billing error!");
        err_dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (finishOnClose)
                {
                    ((Activity) context).finish();
                }
            }
        });
        err_dialog.show();
    }// end method showBillingErrorDialog

    // show buy dialog from alert dialog
    public void showBuyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String msg = context.getString(R.string.but_premium_you_will_get);
        // When the note applies, the message becomes the base text, a comma, the lower-cased
        // offline-map label and a final period; otherwise it is the base text and a period.
        if (shouldShowLocalizedNote())
        {
            msg += ", " +
                    context.getString(R.string.map_offline_map).toLowerCase();
        }
        msg += ".";
        builder.setMessage(msg);
        builder.setPositiveButton(
                context.getString(R.string.buy),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The premium flag is read at click time, so it reflects a result of the
                        // delayed owned-purchases query that arrived while the dialog was open.
                        if (premium)
                        {
                            showAlreadyPremiumDialog();
                        }
                        else
                        {
                            startPurchaseTask();
                        }
                    }
                }
        );
        builder.setNegativeButton(
                context.getString(R.string.default_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (finishOnClose)
                        {
                            ((Activity) context).finish();
                        }
                    }
                }
        );
        // Back presses and outside taps are ignored, so the dialog closes only through Buy or
        // Cancel.
        builder.setCancelable(false);
        builder.show();
    }// end method showBuyDialog

    // called from activity when google billing returns we have result from google
    public void handlePurchaseResult(int resultCode, Intent data)
    {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        //----
        // for debug
        Log.d(tag, "resultCode= " + resultCode);
        Log.d(tag, "purchaseData= " + purchaseData);
        //----
        if (resultCode == Activity.RESULT_OK)
        {
            // check that purchase data has value
            if (purchaseData != null)
            {
                try
                {
                    // The purchase JSON is parsed only to read productId. getString throws
                    // JSONException when that key is missing, and the error dialog is shown in
                    // that case as well.
                    JSONObject jo = new JSONObject(purchaseData);
                    // for debug
                    Log.d(tag, "jo= " + jo);
                    String sku = jo.getString("productId");
                    // for debug
                    Log.d(tag, "sku= " + sku);
                    //-----
                    if (sku != null && sku.equals(productSku))
                    {
                        // save response to preferences
                        preferences.saveIntPreferences("offline_map_access", 1);
                        // The in-memory flag and the stored preference are set together, so later
                        // prompts from this helper and readers of offline_map_access agree.
                        premium = true;
                        // show alert
                        AlertDialog.Builder alert_bills = new AlertDialog.Builder(context);
                        alert_bills.setMessage(context.getString(R.string.now_you_have_premium));
                        alert_bills.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (finishOnClose)
                                {
                                    ((Activity) context).finish();
                                }
                            }//end method onClick
                        });
                        alert_bills.show();
                    }
                    else
                    {
                        // A successful purchase of any other SKU is treated as a billing error.
                        showBillingErrorDialog();
                    }
                } catch (JSONException e)
                {
                    showBillingErrorDialog();
                }
            }//end if
            else
            {
                showBillingErrorDialog();
            }
        }
        else
        {
            // Any result other than RESULT_OK, including the user cancelling the purchase screen,
            // ends in the error dialog.
            showBillingErrorDialog();
        }
    }// end method handlePurchaseResult

    // check, that user has premium by connection to google billing service
    public boolean queryOwnedPurchases(AlertDialog dialog)
    {
        // Makes a synchronous remote call listing owned in-app items. If the service is not bound
        // yet, it returns the current premium flag without changing it or the preference.
        try
        {
            if (service != null)
            {
                // This call blocks the calling thread; startDelayedQuery runs it on the thread
                // that scheduled the query.
                Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
                Log.d(tag, "ownedItems= " + ownedItems);
                if (ownedItems.getInt("RESPONSE_CODE") == 0)
                {
                    ArrayList<String> productIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> detailsList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // The id list and the data list are parallel, so index i pairs a product id
                    // with its purchase data; only the id is compared.
                    for (int i = 0; i < detailsList.size(); i++)
                    {
                        String id = productIds.get(i);
                        // for debug
                        Log.d(tag, "sku= " + id);
                        if (id != null && id.equals(productSku))
                        {
                            preferences.saveIntPreferences("offline_map_access", 1);
                            premium = true;
                            // for debug
                            Log.d(tag, "User is premium");
                            // A caller can pass a dialog that should close once premium is
                            // confirmed; the delayed query passes null, so nothing is dismissed
                            // there.
                            if (dialog != null && dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                            return premium;
                        }//end if
                    }//end for

                    // if premium not found
                    // for debug
                    Log.d(tag, "User isn't premium");
                    // A successful response that lacks the SKU resets both the flag and the
                    // preference to 0. A non-zero response code leaves both as they were.
                    preferences.saveIntPreferences("offline_map_access", 0);
                    premium = false;
                }//end if
            }//if billing service true
        } catch (RemoteException e)
        {
        }
        // Reached when the service is null, the response code is non-zero, or the remote call
        // threw; the caller gets whatever premium already held.
        return premium;
    }// end method queryOwnedPurchases

    // check, that user already has premium or need to show buy dialog
    public void promptPurchase()
    {
        // Takes the same branch as the Buy button, for callers that skip the buy dialog.
        if (premium)
        {
            showAlreadyPremiumDialog();
        }
        else
        {
            startPurchaseTask();
        }
    }// end method promptPurchase

    // check, that we have some differences between default language and current language
    // for show "Offline map" language note
    public boolean shouldShowLocalizedNote()
    {
        // check that we have differences between default language and other language
        // for this load need data
        String isPaid = preferences.loadStringPreferences("is_offline_map_paid");
        String defLang = preferences.loadStringPreferences("start_default_language");
        String curLang = Locale.getDefault().getLanguage();
        // The note is shown only when is_offline_map_paid is anything but "0" and the stored start
        // language differs from the device language. For example, paid "1", stored "en" and device
        // "de" give true; paid "0" gives false whatever the languages are.
        boolean showNote = false;
        if (!isPaid.equals("0") && !defLang.equals(curLang))
        {
            showNote = true;
        }
        return showNote;
    }// end method shouldShowLocalizedNote

    // make network query with delay
    public void startDelayedQuery()
    {
        // for debug
        Log.d(tag, "makeNetworkQuery");
        // The Handler is bound to the looper of the calling thread, so the query runs on that
        // thread one second later. By then the service has usually connected; if it has not, the
        // query returns the old flag.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable()
                {
                    public void run()
                    {
                        AlertDialog dialog = null;
                        // Passing null means no dialog is dismissed. The return value is dropped
                        // because the result is kept in premium and in the preference.
                        queryOwnedPurchases(dialog);
                    }
                },
                1000
        );
    }// end method startDelayedQuery

    // start intent from google billing service to purchase item
    public void startPurchaseTask()
    {
        // getBuyIntent is a blocking remote call, so it runs in doInBackground; dialogs are shown
        // only in onPostExecute, which runs on the main thread.
        AsyncTask<Void, Void, Integer> async = new AsyncTask<Void, Void, Integer>()
        {
            // Codes passed from the background step to onPostExecute; anything that is neither
            // success nor failure is treated as already owned.
            int resultFailed = 0;
            int resultSuccess = 1;
            int resultOwned = 2;
            //----

            @Override
            protected Integer doInBackground(Void... params)
            {
                int result;
                try
                {
                    String developerPayload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
                    Bundle buyIntentBundle = service.getBuyIntent(
                            3,
                            context.getPackageName(),
                            productSku,
                            "inapp",
                            developerPayload
                    );
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // Response 0 means a buy intent was created. Its sender is launched for result
                    // with billingRequestCode, so the host's onActivityResult can route the
                    // outcome to handlePurchaseResult.
                    if (response == 0)
                    {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(
                                pendingIntent.getIntentSender(),
                                billingRequestCode,
                                new Intent(),
                                0,
                                0,
                                0
                        );
                        result = resultSuccess;
                    }
                    else if (response == 7)	//already owned
                    {
                        result = resultOwned;
                    }
                    else
                    {
                        result = resultFailed;
                    }
                } catch (RemoteException e)
                {
                    // for debug
                    Log.d(tag, "RemoteException");
                    result = resultFailed;
                } catch (IntentSender.SendIntentException e)
                {
                    // for debug
                    Log.d(tag, "SendIntentException");
                    result = resultFailed;
                }
                return result;
            }// end method doInBackground class

            @Override
            protected void onPostExecute(Integer result)
            {
                // Success here means only that the purchase screen was launched, so this just
                // logs; the real outcome arrives later through handlePurchaseResult.
                if (result == resultSuccess)
                {
                    // for debug
                    Log.d(tag, "Billing is success");
                }
                else if (result == resultFailed)
                {
                    showBillingErrorDialog();
                }
                else    // resultOwned, already owned this item
                {
                    showAlreadyPremiumDialog();
                }
            }// end method onPostExecute class
        };// end class AsyncTask

        // From Honeycomb on, execute() runs tasks one at a time on a single background thread, so
        // the thread pool is chosen explicitly; on older releases execute() already runs tasks in
        // parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        }
        else
        {
            async.execute();
        }
    }// end method startPurchaseTask
}// end class BillingHelper
