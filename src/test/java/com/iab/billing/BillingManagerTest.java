/*
 * Robolectric tests for BillingManager's static lifecycle: setup against a fake store service or
 * against none, purchases launched with request code 1001, results passed back through
 * handleActivityResult, purchase queries and dispose. Each test records callback events as strings
 * in calls and compares the whole list, so an extra or a missing callback fails the test. setUp
 * resets the static setup flag and builds a fresh activity, and then init binds and waits for
 * setup.
 */
package com.iab.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Callback events in order, such as "setup", "bought <sku> <token>" or "error <message>".
     */
    private final List<String> calls = new ArrayList<String>();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // As in a fresh process: no setup has succeeded yet.
        Field setupDone = BillingManager.class.getDeclaredField("setupDone");
        setupDone.setAccessible(true);
        // The target is null because the field is static; without this reset, one test's
        // successful setup would carry into the next.
        setupDone.setBoolean(null, false);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private void init(boolean storeInstalled) throws Exception {
        if (storeInstalled) {
            // Binding to the store's component then reaches the fake StoreBillingService; with no
            // such binding, setup fails.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "InAppBillingService"), new StoreBillingService(app));
        }
        // The app's key: its private half is dropped, so nothing here can sign a purchase for it.
        String publicKey = Base64.encodeToString(newKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        BillingManager.init(activity, new BillingManager.Callback() {
            @Override
            public void onSetupSucceeded() {
                calls.add("setup");
            }

            @Override
            public void onPurchaseSucceeded(String sku, String purchaseToken) {
                calls.add("bought " + sku + " " + purchaseToken);
            }

            @Override
            public void onError(String errorMessage) {
                calls.add("error " + errorMessage);
            }
        }, publicKey, false);
        // Runs the tasks queued on the main looper so the setup callbacks land in calls before the
        // test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupSucceeds() throws Exception {
        init(true);
        assertEquals(Arrays.asList("setup"), calls);
    }

    @Test
    public void setupFailureDisposesHelperAndPurchaseDoesNothing() throws Exception {
        init(false);
        // The one unbound connection shows that the helper was disposed after the failed setup.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        BillingManager.purchase(activity, "coins");
        // No intent sender was started, so no buy screen opened.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void unpaidPurchaseReachesOnError() throws Exception {
        init(true);
        BillingManager.purchase(activity, "coins");
        // Purchases launch the store's buy screen for a result with code 1001, and the later
        // results reuse that code.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The store's buy screen closes without a purchase.
        assertFalse(BillingManager.handleActivityResult(1001, Activity.RESULT_CANCELED, null));
        assertEquals(Arrays.asList("setup", "error Purchase not completed"), calls);
    }

    @Test
    public void unsignedOrWronglySignedPurchaseIsRefused() throws Exception {
        init(true);
        String data = "{\"productId\":\"coins\",\"purchaseToken\":\"forged\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        // The private half of a fresh key pair signs the data, so the signature is well formed but
        // does not match the app's public key.
        signer.initSign(newKeyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        // One round has no signature and one has the wrong key; each round starts a new purchase
        // first.
        for (String signature : new String[] {null, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)}) {
            BillingManager.purchase(activity, "coins");
            Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
            assertFalse(BillingManager.handleActivityResult(1001, Activity.RESULT_OK, result));
        }
        String refused = "error Purchase signature verification failed";
        assertEquals(Arrays.asList("setup", refused, refused), calls);
    }

    @Test
    public void ownedItemIsQueriedConsumedAndReported() throws Exception {
        init(true);
        BillingManager.purchase(activity, "coins");
        // The fake store marks the item owned and returns the token that the report must carry.
        String token = StoreBillingService.markOwned("coins");
        BillingManager.retryQueryPurchases();
        // Consumed: the next query finds nothing to consume.
        BillingManager.retryQueryPurchases();
        assertEquals(Arrays.asList("setup", "bought coins " + token, "error Item not owned"), calls);
    }

    @Test
    public void queryFailsWhenTheStoreDisconnects() throws Exception {
        init(true);
        BillingManager.purchase(activity, "coins");
        // Simulates the store dropping the first bound connection.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        BillingManager.retryQueryPurchases();
        assertEquals(Arrays.asList("setup", "error Billing service not connected"), calls);
    }

    @Test
    public void resultForAnotherRequestCodeIsNotHandled() throws Exception {
        init(true);
        BillingManager.purchase(activity, "coins");
        // A code it does not own comes back true and triggers no callback.
        assertTrue(BillingManager.handleActivityResult(1002, Activity.RESULT_OK, new Intent()));
        assertEquals(Arrays.asList("setup"), calls);
    }

    @Test
    public void disposeClearsTheHelper() throws Exception {
        init(true);
        BillingManager.purchase(activity, "coins");
        BillingManager.dispose();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // After dispose even code 1001 returns true and nothing is reported.
        assertTrue(BillingManager.handleActivityResult(1001, Activity.RESULT_CANCELED, null));
        assertEquals(Arrays.asList("setup"), calls);
    }

}
