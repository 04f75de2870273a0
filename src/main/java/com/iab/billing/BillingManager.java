/*
 * Wraps a BillingHelper in static state to run a purchase: init starts the helper's setup and
 * reports success through a Callback, and purchase launches the purchase flow only after that
 * setup has succeeded. When a purchase finishes without failure, the inventory is queried, the
 * purchase for the most recently requested sku is consumed, and its sku and token go to
 * onPurchaseSucceeded. Every failure along this chain goes to onError. The activity's results must
 * be passed to handleActivityResult.
 */
package com.iab.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iab.billing.util.BillingHelper;
import com.iab.billing.util.BillingResult;
import com.iab.billing.util.ErrorLogger;
import com.iab.billing.util.Inventory;

public class BillingManager {

    /**
     * Set only when setup reports success; until then purchase returns without doing anything.
     */
    private static boolean setupDone;
    private static BillingHelper helper;
    private static int requestCode = 1001;
    /**
     * Last sku given to purchase; the inventory query reads it later, so a newer purchase call
     * changes which purchase gets consumed.
     */
    private static String sku;
    private static Callback callback;
    private static boolean autoRenew;

    public interface Callback {

        void onSetupSucceeded();

        void onPurchaseSucceeded(String sku, String purchaseToken);

        void onError(String errorMessage);

    }

    static void retryQueryPurchases() {
        queryPurchases();
    }

    /**
     * Callback and autoRenew are stored before setup starts because the setup listener reads the
     * static callback. If setup fails, the helper is disposed and no callback method is called.
     */
    public static void init(Context context, Callback callback, String base64PublicKey, boolean autoRenew) {
        BillingManager.autoRenew = autoRenew;
        BillingManager.callback = callback;
        helper = new BillingHelper(context, base64PublicKey);
        helper.startSetup(new BillingHelper.SetupListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("IAB", "onIabSetupFinished, " + result);
                if (result.isSuccess()) {
                    setupDone = true;
                    BillingManager.callback.onSetupSucceeded();
                } else {
                    dispose();
                }
            }

        });
    }

    /**
     * A dispose exception is only printed, and the helper is still cleared, so a second call does
     * nothing.
     */
    public static void dispose() {
        if (helper != null) {
            try {
                helper.dispose();
            } catch (BillingHelper.HelperException e) {
                e.printStackTrace();
            }
            helper = null;
        }
    }

    /**
     * Returns silently when setup has not succeeded.
     */
    public static void purchase(final Activity activity, final String sku) throws BillingHelper.HelperException {
        if (setupDone) {
            BillingManager.sku = sku;
            BillingHelper.PurchaseListener listener = new BillingHelper.PurchaseListener() {

                @Override
                public void onPurchaseFinished(BillingResult result, ErrorLogger errorLogger) {
                    if (result.isFailure()) {
                        callback.onError(result.getMessage());
                    } else {
                        retryQueryPurchases();
                    }
                }

            };
            helper.launchPurchaseFlow(activity, sku, requestCode, listener, "");
            helper.enableDebugLogging(autoRenew, "IAB");
        }
    }

    /**
     * Chains two async steps: the inventory query result feeds consumeAsync, and the consume
     * result supplies the sku and token that are reported.
     */
    private static void queryPurchases() {
        final BillingHelper.ConsumeListener inventoryListener = new BillingHelper.ConsumeListener() {

            @Override
            public void onConsumeFinished(ErrorLogger errorLogger, BillingResult result) {
                if (result.isSuccess()) {
                    callback.onPurchaseSucceeded(errorLogger.getSku(), errorLogger.getToken());
                } else {
                    callback.onError(result.getMessage());
                }
            }

        };
        BillingHelper.QueryInventoryListener listener = new BillingHelper.QueryInventoryListener() {

            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                if (result.isFailure()) {
                    callback.onError(result.getMessage());
                } else {
                    try {
                        // Looks up the purchase by the stored sku from the latest purchase call.
                        helper.consumeAsync(inventory.getPurchase(sku), inventoryListener);
                    } catch (BillingHelper.HelperException e) {
                        callback.onError(e.getMessage());
                    }
                }
            }

        };
        try {
            helper.queryInventoryAsync(listener);
        } catch (BillingHelper.HelperException e) {
            callback.onError(e.getMessage());
        }
    }

    /**
     * Returns the negation of the helper's result, or true when there is no helper.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            return !helper.handleActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

}
