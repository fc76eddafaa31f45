// Stand-in for the Chartboost ad SDK; shows nothing and logs the location asked for.
package com.chartboost.sdk;

import android.util.Log;

public class Chartboost {
    private static final String TAG = "Chartboost";

    public static void showInterstitial(String location) {
        Log.d(TAG, "showInterstitial: " + location);
    }

    public static void showBanner(String location) {
        Log.d(TAG, "showBanner: " + location);
    }
}
