package com.zaldalin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, as the store describes it in its purchase data (JSON).
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
