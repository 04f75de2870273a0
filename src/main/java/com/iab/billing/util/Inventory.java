/*
 * Holds owned purchases keyed by SKU, filled in by BillingHelper; getPurchase returns null for a
 * SKU that is not owned.
 */
package com.iab.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, ErrorLogger> purchases = new HashMap<String, ErrorLogger>();

    public ErrorLogger getPurchase(String sku) {
        return purchases.get(sku);
    }

}
