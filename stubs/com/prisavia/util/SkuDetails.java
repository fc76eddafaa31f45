// Stand-in for in-app billing product details; holds the price a test gave.
package com.prisavia.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String toString() {
        return mSku + "=" + mPrice;
    }
}
