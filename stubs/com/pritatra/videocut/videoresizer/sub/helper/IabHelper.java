/*
 * Stand-in for the Play in-app billing helper (the billing service is not rebuilt). It answers
 * unpaid: setup succeeds, the inventory owns nothing and every purchase flow fails. Only a test's
 * own call to setOwnedSkusForTest records owned SKUs, which the inventory then reports and whose
 * purchase flow then succeeds. Every callback arrives on the main thread.
 */
package com.pritatra.videocut.videoresizer.sub.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final Set<String> ownedSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the SKUs the account owns from now on (none when called without any). */
    public static synchronized void setOwnedSkusForTest(String... skus) {
        ownedSkus.clear();
        for (String sku : skus) {
            ownedSkus.add(sku);
        }
    }

    private static synchronized boolean owns(String sku) {
        return ownedSkus.contains(sku);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(new HashSet<>(ownedSkus));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, final String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener) {
        final boolean owned = owns(sku);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owned) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing is unavailable: no purchase of " + sku), null);
                }
            }
        });
    }

    /** No purchase flow goes through an activity here, so no result is ever the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Every operation ends as it is posted, so none is left in progress to end. */
    public void flagEndAsync() {
    }
}
