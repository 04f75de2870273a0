// Stand-in for the store's in-app billing service, which this machine lacks. It answers unpaid:
// it grants no purchase and signs nothing, so its buy intent (to the store's buy screen, absent
// here) never brings back a signed purchase. Only a test's own call to markOwned makes an item owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StoreBillingService extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    // sku -> purchase token
    private static final Map<String, String> owned = new HashMap<String, String>();

    private final Context context;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    /** Test-only: marks an item owned, as if paid for; returns its purchase token. */
    public static String markOwned(String sku) {
        String token = UUID.randomUUID().toString();
        owned.put(sku, token);
        return token;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return bundle;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> purchases = new ArrayList<String>();
        for (Map.Entry<String, String> item : owned.entrySet()) {
            purchases.add("{\"productId\":" + JSONObject.quote(item.getKey())
                    + ",\"purchaseToken\":" + JSONObject.quote(item.getValue()) + "}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
    }

}
