package com.dumadu.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the store's billing helper. Setup always succeeds; a purchase is paid only when a
 * test has set {@link #paid}, and the store then holds it until it is consumed. Answers come on
 * the main looper, as the store's do.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /** Whether the user pays for the purchases launched from now on. Only a test sets it. */
    public static boolean paid = false;
    /** Purchases the store holds, by SKU. */
    public static final Map<String, Purchase> owned = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.i(TAG, "startSetup");
        main.post(() -> listener.onIabSetupFinished(new IabResult(true)));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Log.i(TAG, "queryInventoryAsync " + owned.keySet());
        final Inventory inventory = new Inventory(new HashMap<>(owned));
        main.post(() -> listener.onQueryInventoryFinished(new IabResult(true), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        Log.i(TAG, "launchPurchaseFlow " + sku + " paid " + paid);
        final Purchase purchase = paid ? new Purchase(sku) : null;
        if (purchase != null)
            owned.put(sku, purchase);
        main.post(() -> listener.onIabPurchaseFinished(
                new IabResult(purchase != null), purchase));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean held = owned.remove(purchase.getSku()) != null;
        Log.i(TAG, "consumeAsync " + purchase.getSku() + " " + held);
        main.post(() -> listener.onConsumeFinished(purchase, new IabResult(held)));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
