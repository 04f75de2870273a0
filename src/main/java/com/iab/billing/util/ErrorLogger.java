/*
 * Parses the store's purchase JSON into its productId and purchaseToken. A missing field or
 * malformed text makes the constructor throw JSONException, so no half-filled instance exists.
 */
package com.iab.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it.
 */
public class ErrorLogger {

    private final String sku;
    private final String token;

    ErrorLogger(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

}
