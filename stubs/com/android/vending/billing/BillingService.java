package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which no registry serves. It answers in the
 * app's own process: billing is supported, nothing is owned, and the purchase screen answers a
 * purchase as cancelled. Only a test's own call to {@link #setOwned} marks an item owned; then the
 * purchases list it and the purchase screen answers a purchase of it as done.
 */
public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String EXTRA_SKU = "sku";
    private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final Set<String> sOwned = new HashSet<>();

    private BillingService() {
    }

    /**
     * For tests only: marks an item as owned by the user, or no longer owned.
     */
    public static synchronized void setOwned(String sku, boolean owned) {
        if (owned) {
            sOwned.add(sku);
        } else {
            sOwned.remove(sku);
        }
    }

    public static int isBillingSupported(String packageName, String type) {
        return RESULT_OK;
    }

    /**
     * The owned items, each as the store's purchase data (JSON).
     */
    public static synchronized Bundle getPurchases(String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        for (String sku : sOwned) {
            data.add(purchaseData(packageName, sku));
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(PURCHASE_DATA_LIST, data);
        return bundle;
    }

    /**
     * The intent that opens the store's purchase screen for an item.
     */
    public static Bundle getBuyIntent(Context context, String sku, String type, String developerPayload) {
        Intent screen = new Intent(ACTION_PURCHASE).setPackage(context.getPackageName()).putExtra(EXTRA_SKU, sku);
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * The purchase screen's answer, as the data of its activity result: the purchase of an owned
     * item, else cancelled by the user.
     */
    public static synchronized Intent purchaseAnswer(Context context, String sku) {
        Intent answer = new Intent();
        if (sOwned.contains(sku)) {
            answer.putExtra(RESPONSE_CODE, RESULT_OK);
            answer.putExtra(PURCHASE_DATA, purchaseData(context.getPackageName(), sku));
        } else {
            answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        return answer;
    }

    private static String purchaseData(String packageName, String sku) {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
