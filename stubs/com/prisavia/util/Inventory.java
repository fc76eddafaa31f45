// Stand-in for the in-app billing inventory: owned purchases and product details by sku.
package com.prisavia.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuDetails.put(d.getSku(), d);
    }

    public String toString() {
        return "Inventory: purchases " + mPurchases.keySet() + ", details " + mSkuDetails.values();
    }
}
