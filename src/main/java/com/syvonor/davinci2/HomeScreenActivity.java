/*
 * Shows the app's home menu. onCreate and onConfigurationChanged both rebuild the layout through
 * updateContentView, which puts the current locale code on the language button and makes the
 * volume button and music match the saved volume setting. onClick routes each button by view id to
 * a web link, a store page, another activity, language cycling or the sound toggle. The shared
 * Music instance is played or paused by setVolume and disposed in onDestroy. Each time the
 * activity resumes, a pending promo package held in DavinciApplication opens once in the store and
 * is then cleared.
 */
package com.syvonor.davinci2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.utils.CopyAssets;
import com.syvonor.davinci2.utils.CustomTextView;
import com.syvonor.davinci2.utils.Music;
import com.prisavia.PurchaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeScreenActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HomeScreenActivity.class.getName();

    public static boolean alreadyShowOnStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and before any
        // content view, because requestWindowFeature has to come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        updateContentView();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // INTERSTITIAL_ON_START comes from BaseActivity; when it is false, the full-screen
        // placement named "Default" is requested on every start, including when the user returns
        // from another activity.
        if (!INTERSTITIAL_ON_START) {
            showChartBoostFullScreen("Default");
        }
    }

    /**
     * Runs on both creation and configuration change, so the whole layout is inflated again with
     * the new configuration's resources. It sets the music volume to full and then calls
     * setVolume, which starts or pauses playback to match the stored flag.
     */
    private void updateContentView() {
        setContentView(R.layout.main_view);

        showNavigationBar(false);

        // set locale
        CustomTextView language = (CustomTextView) findViewById(R.id.language);
        language.setText(Settings.instance(this).getLocale());

        // set volume music
        Music.getInstance(this).setVolume(1.0F);

        ImageButton volume = (ImageButton) findViewById(R.id.volume);
        setVolume(volume, Settings.instance(this).isVolumeOn());

    }

    @Override
    public void onClick(View v) {
        // Any view id not listed here is ignored.
        switch (v.getId()) {
            case R.id.twitter:
                launchWebActivity(TypeURL.TWITTER);
                break;
            case R.id.facebook:
                launchWebActivity(TypeURL.FACEBOOK);
                break;
            case R.id.google_plus:
                launchWebActivity(TypeURL.GOOGLE_PLUS);
                break;
            case R.id.vkontakte:
                launchWebActivity(TypeURL.VKONTAKTE);
                break;
            case R.id.rateUs:
                launchAppDownload(getPackageName());
                break;
            case R.id.language:
                changeLanguage();
                break;
            case R.id.volume:
                // The clicked view is passed in, so its selected state flips together with the
                // stored flag.
                setVolume(v, !Settings.instance(this).isVolumeOn());
                break;
            case R.id.game:
                launchGameActivity(new Intent(this, SelectingCategoriesActivity.class));
                break;
            case R.id.davinci3:
                // Opens the store page of a different package, while rateUs uses this app's own
                // package name.
                launchAppDownload("com.syvonor.davinciquiz");
                break;
            case R.id.shop:
                launchGameActivity(new Intent(this, PurchaseActivity.class));
                break;
            case R.id.moreGames:
                launchMoreGames();
                break;

            case R.id.profile:
                launchGameActivity(new Intent(this, ProfileActivity.class));
                break;

            default:
                break;
        }
    }

    private void launchMoreGames() {
        // Tries a market: search URI first. If no installed app handles that scheme, startActivity
        // throws ActivityNotFoundException and the web page for MORE_GAMES opens instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Syvonor+Studio\"")));
        } catch (ActivityNotFoundException e) {
            launchWebActivity(TypeURL.MORE_GAMES);
        }
    }

    /**
     * Moves to the next language in alphabetical order and wraps around at the end. For example,
     * with available {zh, en, ru} sorted to [en, ru, zh] and current zh: indexOf gives 2, plus 1
     * gives 3, which is >= 3, so the index becomes 0 and en is chosen. A current locale that is
     * missing from the list gives -1 + 1 = 0, which selects the first language.
     */
    private void changeLanguage() {
        String currentLanguage = Settings.instance(this).getLocale();
        List<String> availableLanguages = new ArrayList<String>(Settings.instance(this).availableLanguages());
        Collections.sort(availableLanguages);

        int index = availableLanguages.indexOf(currentLanguage) + 1;
        if (index >= availableLanguages.size()) {
            index = 0;
        }
        String nextLanguage = availableLanguages.get(index);

        //change locale language
        Settings.instance(this).changeLanguageTo(nextLanguage, this);

        //update language button
        CustomTextView language = (CustomTextView) findViewById(R.id.language);
        language.setText(Settings.instance(this).getLocale());

        //change player must happen after change language
        String currentPlayer = "";
        // Any language other than ru, en or zh leaves the name empty, and playerWithName is then
        // called with "".
        if (nextLanguage.equalsIgnoreCase("ru")) {
            currentPlayer = Settings.PLAYER_RU;
        } else if (nextLanguage.equalsIgnoreCase("en")) {
            currentPlayer = Settings.PLAYER_EN;
        } else if (nextLanguage.equalsIgnoreCase("zh")) {
            currentPlayer = Settings.PLAYER_ZH;
        }
        ProfilesManager profilesManager = ProfilesManager.sharedInstance();
        Player player = profilesManager.playerWithName(currentPlayer);
        // The game switches to that language's player and reloads, so progress shown elsewhere
        // belongs to the new player.
        Game.game().changePlayer(player);
        Game.game().reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateContentView();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        checkPromoAppNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Music object is shared, so it is disposed only when this home activity is destroyed.
        Music.getInstance(this).dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The asset cache is cleared every time the activity leaves the foreground.
        new CopyAssets(this).clearCache();
    }

    /**
     * Saves the flag first, then sets the button's selected state so its drawable shows on or off,
     * then plays or pauses the shared music.
     */
    private void setVolume(View v, boolean enable) {
        Settings.instance(this).setVolumeOn(enable);
        v.setSelected(enable);

        if (enable) {
            Music.getInstance(this).play();
        } else {
            Music.getInstance(this).pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly, without any confirmation.
        finish();
    }

    private void checkPromoAppNotification() {
        Log.v(TAG, "notification APP_PROMO=" + DavinciApplication.APP_PROMO_PACKAGE);

        // A null or empty package means nothing is pending. Setting it to "" afterwards makes the
        // store page open only once per promo, instead of on every resume.
        if (DavinciApplication.APP_PROMO_PACKAGE != null && DavinciApplication.APP_PROMO_PACKAGE.length() > 0) {
            Settings.openGooglePlayApp(DavinciApplication.APP_PROMO_PACKAGE, this);
            DavinciApplication.APP_PROMO_PACKAGE = "";
        }
    }
}
