// Stand-in for the in-app billing helper; answers unpaid. Nothing is owned, priced or bought
// unless a test says so through the static test controls below.
package com.prisavia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    private static final String TAG = "IabHelper";

    // Test-only state: prices a test gave, products a test made owned, whether purchases succeed.
    private static final Map<String, String> sPrices = new HashMap<String, String>();
    private static final Set<String> sOwned = new HashSet<String>();
    private static boolean sPurchasesSucceed = false;

    private boolean mDebugLog = false;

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

    public IabHelper(Context ctx, String base64PublicKey) {
        // The stand-in talks to no store, so it needs neither the context nor the key.
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Setup.");
        listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        for (String sku : sOwned) {
            inv.addPurchase(new Purchase(sku));
        }
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (sPrices.containsKey(sku)) {
                    inv.addSkuDetails(new SkuDetails(sku, sPrices.get(sku)));
                }
            }
        }
        logDebug("Inventory: " + inv);
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        logDebug("Purchase flow for " + sku);
        if (!sPurchasesSucceed) {
            listener.onIabPurchaseFinished(new IabResult(false, "Purchase failed: " + sku), null);
            return;
        }
        sOwned.add(sku);
        listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        logDebug("Consuming " + purchase.getSku());
        sOwned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume of sku "
                + purchase.getSku()));
    }

    /** The stand-in launches no store activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        logDebug("Disposing.");
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    // ---- Test-only controls; no app code calls these. ----

    public static void setPrice(String sku, String price) {
        sPrices.put(sku, price);
    }

    public static void addOwnedPurchase(String sku) {
        sOwned.add(sku);
    }

    public static void setPurchasesSucceed(boolean succeed) {
        sPurchasesSucceed = succeed;
    }

    public static boolean isOwned(String sku) {
        return sOwned.contains(sku);
    }

    public static void reset() {
        sPrices.clear();
        sOwned.clear();
        sPurchasesSucceed = false;
    }
}
