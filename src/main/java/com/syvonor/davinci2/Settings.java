/*
 * Keeps app-wide settings in one lazily created instance tied to the application context. It
 * offers localized string lookup, screen-size and network checks, and a set of flags stored in the
 * default SharedPreferences: first start, pro, rated, all levels, no ads, social share and the
 * chosen language. Hint-answer calls are passed on to the current player of Game.game(), so a game
 * must already exist when they run. createInstance or instance(Context) must run once before
 * instance() stops returning null. Static helpers check whether a package is installed and open a
 * store page for it.
 */
package com.syvonor.davinci2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvonor.davinci2.Game.Game;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Settings {
    /**
     * Static font cache filled on first call to getCustomTypeFace and shared by every Settings
     * object; it is separate from the typeface field used by getDefaultTypeface.
     */
    public static Typeface CUSTOM_TYPEFACE;
    public static final String IMAGES_PATH = "content/images";
    public static final String PUZZLES_PATH = "content/puzzles";
    private static final String TAG = Settings.class.getName();
    /**
     * Set only by createInstance and stays null until that first call.
     */
    private static Settings instance = null;
    private Typeface typeface;

    /**
     * Hint answers granted by shareSocialForHints, at most once per install because of its stored
     * marker.
     */
    public final int ADDITIONAL_ANSWERS_SOCIAL = 2;
    /**
     * Language codes that changeLanguageTo accepts; availableLanguages returns this same set
     * object, so callers share it.
     */
    private final Set<String> languages = new HashSet<String>(2);
    public static final String PLAYER_RU = "PLAYER_RU";
    public static final String PLAYER_EN = "PLAYER_EN";
    public static final String PLAYER_ZH = "PLAYER_ZH";
    public static final String URL_MARKET_APP = "market://details?id=";
    public static final String URL_WEB_APP = "https://play.google.com/store/apps/details?id=";

    /**
     * Keys in the default SharedPreferences; renaming one makes values saved under the old key
     * unreachable.
     */
    private static final String LANGUAGE = "Language";
    private static final String FIRST_START = "FirstStart";
    private static final String PRO_VERSION = "ProVersion";
    private static final String RATE_US = "RateUs";
    private static final String ALL_LEVELS = "AllLevels";
    private static final String NO_ADS = "NoAds";
    private static final String SOCIAL_SHARE = "FacebookShared";
    /**
     * Volume lives only in memory and starts false in each new instance; it is never written to
     * preferences.
     */
    private boolean isVolumeOn = false;
    private boolean isProVersion= false;
    /**
     * These three flags are the fallback defaults when their preference is read, and the matching
     * setter turns the flag on before saving it.
     */
    private boolean isRateUs= false;
    private boolean isAllLevels= false;
    private boolean isNoAds= false;
    public static final int SMALL_ANSWERS_PACK = 10;
    public static final int MEDIUM_ANSWERS_PACK = 30;
    public static final int BIG_ANSWERS_PACK = 70;
    public static final int DAWNKEEPER_ANSWERS_PACK = 5;
    private final Context context;

    /**
     * Create only from createInstance
     *
     * @see com.syvonor.davinci2.Settings#createInstance(android.content.Context)
     */
    public Settings(Context context) {
        languages.add("ru");
        languages.add("en");
        languages.add("zh");
        // Keeping the application context rather than the caller means the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static Settings createInstance(Context context) {
        // Only the first call builds the object; later calls ignore their context argument and
        // return the existing one.
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }

    /**
     * Returns null if createInstance has not run yet.
     */
    public static Settings instance() {
        return instance;
    }

    public static Settings instance(Context context) {
        return createInstance(context);
    }

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public void setVolumeOn(boolean volumeOn) {
        isVolumeOn = volumeOn;
    }

    /**
     * Get string with specified messageId from resources
     *
     * @param messageId id of string
     * @return message
     */
    public String getLocalizedString(int messageId) {
        String message;

        try {
            // An unknown id makes getString throw, so the caller gets an empty string and a
            // verbose log line instead of an exception.
            message = context.getResources().getString(messageId);
        } catch (Exception e) {
            message = "";
            Log.v(TAG, "String with id " + messageId + " not found!!!");
        }

        return message;
    }

    /**
     * Get string with specified name from resources
     *
     * @param messageId name of string
     * @return message
     */
    public String getLocalizedString(String messageId) {
        String message;

        try {
            // getIdentifier yields 0 when no string has this name; getString(0) then throws, which
            // lands in the catch and returns an empty string.
            int resId = getLocalizedStringId(messageId);
            message = context.getResources().getString(resId);
        } catch (Exception e) {
            message = "";
            Log.v(TAG, "String with name '" + messageId + "' not found!!!");
        }

        return message;
    }

    /**
     * Get string id with specified name from resources
     *
     * @param name resource name of string
     * @return resource id, or 0 if not found
     */
    public int getLocalizedStringId(final String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public boolean isSmallScreen() {
        // screenLayout packs several fields, so it is masked down to the size bits; this is true
        // only for the small size class, not for normal, large or xlarge.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Passed on to the current player, so the game must already exist (the splash task creates it
     * before the home screen opens).
     */
    public void addHintAnswers(int hintCount) {
        Game.game().player().addHintAnswers(hintCount);
    }

    public void reduceHintAnswersCountByOne() {
        Game.game().player().reduceHintAnswer();
    }

    public int hintAnswersCount() {
        return Game.game().player().hintAnswersCount;
    }

    public boolean isFirstStart() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key counts as a first start. The first call stores false, so only that call
        // returns true and each later call returns false, which means calling this also changes
        // stored state.
        boolean isFirstStart = sharedPreferences.getBoolean(FIRST_START, true);
        if (isFirstStart) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FIRST_START, false);
            editor.apply();
        }
        return isFirstStart;
    }

    public boolean isProVersion() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the stored value, not the field, so a pro upgrade saved earlier is seen after a
        // restart.
        return sharedPreferences.getBoolean(PRO_VERSION, false);
    }

    public void upgradeToPro(){
        isProVersion = true;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PRO_VERSION, isProVersion);
        // commit writes synchronously, while the other setters use apply, which writes in the
        // background.
        editor.commit();
    }

    public boolean isRateUs() {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(RATE_US, this.isRateUs);
    }

    public void alreadyRateUs(){
        isRateUs = true;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RATE_US, isRateUs);
        editor.apply();
    }

    public boolean isAllLevels(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(ALL_LEVELS, this.isAllLevels);
    }

    public void openAllLevels(){
        isAllLevels = true;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALL_LEVELS, isAllLevels);
        editor.apply();
    }

    public boolean isNoAds(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(NO_ADS, this.isNoAds);
    }

    public void disableAds(){
        isNoAds = true;
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(NO_ADS, isNoAds);
        editor.apply();
    }

    public boolean isSocialSharedForHints(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(SOCIAL_SHARE, false);
    }

    public void shareSocialForHints(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        // The marker is checked and set before hints are added, so a repeated call grants nothing;
        // with ADDITIONAL_ANSWERS_SOCIAL at 2, the first call adds 2 hints and the second adds 0.
        if(!sharedPreferences.getBoolean(SOCIAL_SHARE, false)) {
            sharedPreferences.edit().putBoolean(SOCIAL_SHARE, true).apply();
            addHintAnswers(ADDITIONAL_ANSWERS_SOCIAL);
        }
    }

    public String getLocale() {
        // The device language is used only when no language has been stored by changeLanguageTo.
        String language = Locale.getDefault().getLanguage();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        language = sharedPreferences.getString(LANGUAGE, language);
        // Lowercased so the result can be compared with the lowercase codes in the language set.
        return language.toLowerCase();
    }

    public void changeLanguageTo(String language, Activity caller) {
        // A code outside the set is ignored silently: nothing is stored and the configuration is
        // left unchanged.
        if (availableLanguages().contains(language)) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(LANGUAGE, language);
            editor.apply();

            // The new locale becomes the process default, the caller's resources are updated with
            // it, and then the caller's onConfigurationChanged is invoked directly so the activity
            // can refresh its text without being recreated.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            caller.getBaseContext().getResources().updateConfiguration(config,
                    caller.getBaseContext().getResources().getDisplayMetrics());
            caller.onConfigurationChanged(config);
        }
    }

    public Set<String> availableLanguages() {
        return languages;
    }

    public AssetManager getAssetManager() {
        return context.getAssets();
    }

    public Typeface getDefaultTypeface() {
        // The font is loaded on the first call and reused afterwards; if the field is still null,
        // Typeface.DEFAULT is returned.
        if (typeface == null) {
            synchronized (this) {
                typeface = Typeface.createFromAsset(context.getAssets(), "algerian.ttf");
            }
        }
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    public Context getContext() {
        return context;
    }

    public boolean isOnline() {
        final ConnectivityManager cm;
        NetworkInfo nInfo;
        cm = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network; online requires that info
        // to exist, be available and be connected.
        nInfo = cm.getActiveNetworkInfo();
        return nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
    }

    public String getAppName(){
        return context.getResources().getString(R.string.app_name);
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean installed;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void openGooglePlayApp(String packagename, Context context) {
        try {
            // The market scheme is tried first, since the store app handles it; if no activity
            // handles that scheme, the same package page is opened over https by whatever app
            // handles web links.
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(URL_MARKET_APP + packagename)));
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(URL_WEB_APP + packagename));
            context.startActivity(intent);
        }
    }

    public Typeface getCustomTypeFace(){
        // Loaded once and cached in the static field, so later Settings objects reuse the same
        // Typeface.
        if(CUSTOM_TYPEFACE==null)
            CUSTOM_TYPEFACE = Typeface.createFromAsset(getContext().getAssets(), "algerian.ttf");

        return CUSTOM_TYPEFACE;
    }
}
