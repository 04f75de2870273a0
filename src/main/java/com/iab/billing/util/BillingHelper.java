/*
 * Wraps the store's bound in-app billing service for managed items. startSetup binds and checks
 * support; launchPurchaseFlow, queryInventoryAsync and consumeAsync then call the service and
 * report a BillingResult through their listener interfaces. Each service call first passes
 * checkConnected, so these calls work only between onServiceConnected and a disconnect or dispose.
 * A purchase started by launchPurchaseFlow finishes when the host activity forwards its result to
 * handleActivityResult. That method checks the store's signature before it hands an ErrorLogger to
 * the listener.
 */
package com.iab.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Talks to the store's in-app billing service (API 3, managed "inapp" items).
 */
public class BillingHelper {

    /**
     * OK is package-visible so BillingResult.isSuccess can test against it; the other codes stay
     * private to this class.
     */
    static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, ErrorLogger purchase);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(ErrorLogger purchase, BillingResult result);
    }

    public static class HelperException extends Exception {
        public HelperException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Set only after bindService succeeds, so dispose can tell whether there is anything to
     * unbind.
     */
    private ServiceConnection connection;
    /**
     * Non-null from onServiceConnected until a disconnect or dispose; checkConnected gates every
     * service call on it.
     */
    private IInAppBillingService service;
    /**
     * Describes the pending purchase: recorded only once the buy screen has started, and the
     * listener is cleared when its result is handled.
     */
    private int requestCode;
    private PurchaseListener purchaseListener;
    private boolean debug;
    private String tag;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        this.debug = enable;
        this.tag = tag;
    }

    /**
     * Binding is asynchronous, so the listener hears the outcome later from onServiceConnected. If
     * bindService returns false, the listener hears at once and connection stays null.
     */
    public void startSetup(final SetupListener listener) {
        ServiceConnection connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The interface is kept even when the support check below fails, so checkConnected
                // passes afterwards whatever the setup result said.
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as BILLING_UNAVAILABLE so a null interface reports that without a remote
                // call; a failed remote call turns it into ERROR.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    }
                } catch (RemoteException e) {
                    response = ERROR;
                }
                listener.onSetupFinished(new BillingResult(response,
                        response == OK ? "Setup successful" : "In-app billing unavailable"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The platform rejects implicit intents for bindService from API 21 on, so the package
        // must be named explicitly.
        intent.setPackage("com.android.vending");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            this.connection = connection;
        } else {
            listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * A non-OK buy response goes straight to the listener with a null purchase and records no
     * pending state. Remote or intent-sender failures become a HelperException and also leave the
     * pending fields untouched.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
            String extraData) throws HelperException {
        checkConnected();
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            throw new HelperException("Unable to start the purchase flow: " + e);
        }
        // Recorded only after the buy screen has started, so handleActivityResult never waits on a
        // flow that did not open.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
    }

    /**
     * Returns false for results that do not belong to the pending purchase, so the caller can pass
     * them on elsewhere.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before the callback so each flow is reported once; a repeated result with the
        // same code then returns false.
        purchaseListener = null;
        // A non-OK activity result counts as a cancel (1). With RESULT_OK, missing data gives
        // ERROR (6); otherwise the extra's code is used, or ERROR if it is absent. Example:
        // RESULT_OK with RESPONSE_CODE 0 goes on to signature checking.
        int response = resultCode != Activity.RESULT_OK ? USER_CANCELED
                : data == null ? ERROR : data.getIntExtra(RESPONSE_CODE, ERROR);
        ErrorLogger purchase = null;
        BillingResult result = new BillingResult(response, "Purchase not completed");
        // data is non-null here, because a null data has already produced ERROR.
        if (response == OK) {
            purchase = checkedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            // A null from checkedPurchase covers every verification and parsing failure and is
            // reported as ERROR with no purchase.
            result = purchase == null ? new BillingResult(ERROR, "Purchase signature verification failed")
                    : new BillingResult(OK, "Purchase successful");
        }
        debug(result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Runs on the calling thread and calls the listener before it returns. Purchases are keyed by
     * SKU, so a repeated SKU keeps the last entry. A JSON error mid-list gives ERROR, but the
     * inventory passed along keeps the entries parsed so far.
     */
    public void queryInventoryAsync(QueryInventoryListener listener) throws HelperException {
        checkConnected();
        Inventory inventory = new Inventory();
        BillingResult result;
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE);
            int response = owned.getInt(RESPONSE_CODE);
            if (response == OK) {
                for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    ErrorLogger purchase = new ErrorLogger(purchaseData);
                    inventory.purchases.put(purchase.getSku(), purchase);
                }
            }
            result = new BillingResult(response, response == OK ? "Inventory refreshed" : "Unable to query purchases");
        } catch (RemoteException | JSONException e) {
            result = new BillingResult(ERROR, "Unable to query purchases: " + e);
        }
        debug(result);
        listener.onQueryInventoryFinished(result, inventory);
    }

    /**
     * checkConnected runs before the null check, so a disconnected helper reports that first. A
     * remote failure maps to ERROR, and the listener is called before the method returns.
     */
    public void consumeAsync(ErrorLogger purchase, ConsumeListener listener) throws HelperException {
        checkConnected();
        if (purchase == null) {
            throw new HelperException("Item not owned");
        }
        int response;
        try {
            response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            response = ERROR;
        }
        BillingResult result = new BillingResult(response,
                response == OK ? "Consumed " + purchase.getSku() : "Unable to consume " + purchase.getSku());
        debug(result);
        listener.onConsumeFinished(purchase, result);
    }

    /**
     * Throws when nothing is bound, which includes a second call and a setup whose bind failed.
     * Clearing purchaseListener makes a late handleActivityResult return false.
     */
    public void dispose() throws HelperException {
        if (connection == null) {
            throw new HelperException("Billing service not bound");
        }
        context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    private void checkConnected() throws HelperException {
        if (service == null) {
            throw new HelperException("Billing service not connected");
        }
    }

    // A purchase counts only when the store's signature over its data verifies against the app's key.
    private ErrorLogger checkedPurchase(String purchaseData, String signature) {
        // Missing data or a missing signature fails before any key work.
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return null;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The public key is rebuilt from its base64 X.509 text on every check.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // The signature is verified over the UTF-8 bytes of the JSON exactly as received, and
            // only a verified string is parsed into an ErrorLogger.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? new ErrorLogger(purchaseData) : null;
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /**
     * Logs under the tag given to enableDebugLogging, and only while logging is enabled.
     */
    private void debug(BillingResult result) {
        if (debug) {
            Log.d(tag, result.toString());
        }
    }

}
