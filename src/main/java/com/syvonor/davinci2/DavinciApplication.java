package com.syvonor.davinci2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Application object; keeps the promo app package that a push notification brought in, so the home
 * screen can open its store page.
 */
public class DavinciApplication extends Application {
    /**
     * Intent extra with the package of the promoted app.
     */
    public static final String APP_PROMO = "APP_PROMO";

    /**
     * Package of the promoted app; emptied by the home screen once its page was opened.
     */
    public static String APP_PROMO_PACKAGE = "";

    /**
     * Set in onCreate; null before the application object is created.
     */
    private static DavinciApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static DavinciApplication getInstance() {
        return instance;
    }

    /**
     * Takes the promo app package from the intent that started the given activity.
     */
    public void checkPushNotification(Intent intent, Activity activity) {
        // An intent without the extra keeps the package taken from an earlier intent; only a
        // non-null extra replaces it.
        String promoPackage = intent.getStringExtra(APP_PROMO);
        if (promoPackage != null) {
            APP_PROMO_PACKAGE = promoPackage;
        }
    }
}
