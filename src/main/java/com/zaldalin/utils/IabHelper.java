/*
 * Wraps the BillingService calls in listener callbacks delivered through a main-thread handler.
 * Setup and inventory queries are posted to that handler and report later. The purchase flow opens
 * the store's screen at once and reports when the activity passes its result to
 * handleActivityResult. A synchronized name in mAsyncOperation marks the running query or
 * purchase, and starting another before it ends throws IabAsyncInProgressException. The name is
 * cleared before each listener is called, so a listener may start the next operation.
 */
package com.zaldalin.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service: sets up, queries the owned items and runs the
 * purchase flow. One asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Negative codes that this helper makes itself, set apart from the store's codes such as 0 and
     * 1 above.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the running query or purchase, or null when none runs; setup does not set it.
     */
    private String mAsyncOperation = null;
    /**
     * Request code and listener of the purchase in flight; handleActivityResult accepts a result
     * only when it carries this code and the listener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's licence key from the store; no signature is checked with it
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the helper from holding on to an activity.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Asks the store whether billing is supported; the listener hears it on the main thread, as
     * from a service connection.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response = BillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP);
                Log.i(TAG, "startSetup billing supported response " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    /**
     * Synchronized so that two threads can't both see no running operation and start at the same
     * time.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Reads the owned items from the store and hands them to the listener on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws here, before anything is posted, when another operation is running.
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                Bundle owned = BillingService.getPurchases(mContext.getPackageName(), ITEM_TYPE_INAPP);
                int response = owned.getInt(BillingService.RESPONSE_CODE);
                IabResult result = new IabResult(response, "Inventory refresh");
                // A response that isn't OK leaves the inventory empty and passes the store's code
                // on in the result.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    try {
                        ArrayList<String> dataList = owned.getStringArrayList(BillingService.PURCHASE_DATA_LIST);
                        for (String data : dataList) {
                            inventory.addPurchase(new Purchase(data));
                        }
                    } catch (JSONException e) {
                        // Purchases parsed before the bad entry stay in the inventory, which is
                        // still handed to the listener.
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Opens the store's purchase screen for the item; its answer comes back to the activity's
     * onActivityResult, which hands it to {@link #handleActivityResult}.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntentBundle = BillingService.getBuyIntent(mContext, sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(BillingService.RESPONSE_CODE);
        // The listener hears of the failure at once, from inside this call, not through the
        // handler.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(BillingService.BUY_INTENT);
        // Stored only once the store has given a buy intent, so handleActivityResult ignores
        // results when nothing was launched.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // If the intent can't be sent, the flag and the listener are reset, so a new purchase
            // can start.
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Reads the purchase screen's answer. Returns false for a request that is not this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no purchase waiting, leaves the flag and the listener
        // untouched and lets the activity handle the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        flagEndAsync();
        // The listener is taken and cleared before it is called, so a repeated result with the
        // same code returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as OK; a missing data intent counts as a bad
        // response.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Example: RESULT_OK with no data gives response -1002, fails this test, is not a cancel,
        // and is reported as -1002 with "Problem purchasing item."; RESULT_CANCELED is reported as
        // a user cancel whatever the response.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra(BillingService.PURCHASE_DATA));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException | NullPointerException e) {
                // A JSON or null-pointer failure while reading the purchase data is reported as a
                // bad response, with no purchase.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(response, "Problem purchasing item.");
        }
        Log.i(TAG, "handleActivityResult " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Drops the pending answers: after this no listener hears from the helper.
     */
    public void dispose() {
        // Clearing the listener makes a later handleActivityResult return false; removing the
        // handler's messages drops any posted setup or query that hasn't run yet.
        mPurchaseListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Text for a result code; any code not listed here comes back as "Unknown response code"
     * followed by the number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User canceled";
            case IABHELPER_BAD_RESPONSE:
                return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED:
                return "Send intent failed";
            case IABHELPER_USER_CANCELLED:
                return "User cancelled";
            default:
                return "Unknown response code " + code;
        }
    }
}
