/*
 * Wraps each screen's layout in a shared frame that holds a navigation bar and a content area, and
 * gives subclasses the actions they have in common. setContentView loads the frame first and then
 * inflates the caller's layout into baseContent. The bar getters and show methods therefore find
 * their views only after setContentView has run. Link and share actions end in startActivity. The
 * banner and the full-screen ad are both gated by isAdsAllowed, which reads the no-ads and pro
 * flags from Settings.
 */
package com.syvonor.davinci2;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.syvonor.davinci2.utils.CopyAssets;

import java.io.File;

/**
 * Base of every game screen: puts the navigation bar (back button, title, right button) over the
 * screen's content and holds the shared actions: web and store links, sharing and ads.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * When false, the home screen shows the full-screen ad on every start.
     */
    public static final boolean INTERSTITIAL_ON_START = false;

    /**
     * Selects the target in launchWebActivity; GOOGLE_PLAY has no case of its own, so it falls to
     * the default branch and opens the app's own store page.
     */
    public enum TypeURL {
        TWITTER,
        FACEBOOK,
        GOOGLE_PLUS,
        VKONTAKTE,
        MORE_GAMES,
        GOOGLE_PLAY
    }

    @Override
    public void setContentView(int layoutResID) {
        // The frame layout replaces the caller's layout here; attachToRoot true then adds the
        // caller's views under baseContent, so the activity's findViewById still reaches them.
        super.setContentView(R.layout.base_activity);
        ViewGroup content = (ViewGroup) findViewById(R.id.baseContent);
        getLayoutInflater().inflate(layoutResID, content, true);
        // Routing the tap through onBackPressed means a subclass that overrides back handling gets
        // the button tap as well.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null until the frame layout has been set, in which case the title is only passed to the
        // superclass.
        TextView titleView = (TextView) findViewById(R.id.navigationTitle);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showNavigationBar(boolean show) {
        // Depends on setContentView having loaded the frame; otherwise findViewById returns null.
        findViewById(R.id.navigationBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightButton(boolean show) {
        getRightButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public TextView getBackButton() {
        return (TextView) findViewById(R.id.backButton);
    }

    public ImageView getRightButton() {
        return (ImageView) findViewById(R.id.rightButton);
    }

    public void launchWebActivity(TypeURL type) {
        // The store page address is percent-encoded so it can sit as a query value in the share
        // URLs; the default branch uses the raw address because it is opened directly.
        String appPage = Uri.encode(Settings.URL_WEB_APP + getPackageName());
        String url;
        switch (type) {
            case TWITTER:
                url = "https://twitter.com/intent/tweet?url=" + appPage;
                break;
            case FACEBOOK:
                url = "https://www.facebook.com/sharer/sharer.php?u=" + appPage;
                break;
            case GOOGLE_PLUS:
                url = "https://plus.google.com/share?url=" + appPage;
                break;
            case VKONTAKTE:
                url = "https://vk.com/share.php?url=" + appPage;
                break;
            case MORE_GAMES:
                url = "https://play.google.com/store/search?q=pub:Syvonor+Studio";
                break;
            default:
                url = Settings.URL_WEB_APP + getPackageName();
                break;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void launchAppDownload(String packageName) {
        Settings.openGooglePlayApp(packageName, this);
    }

    public void launchGameActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Shares the text and, when an image name is given, that picture from the content images.
     */
    public void share(String subject, String text, String image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            // The asset is copied out of the APK into a world-readable cache file so the receiving
            // app can open it through the file URI.
            File file = new CopyAssets(this).copyAsset(Settings.IMAGES_PATH + "/" + image);
            if (file != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        startActivity(Intent.createChooser(intent, subject));
    }

    public void showAdvertise() {
        if (isAdsAllowed()) {
            // Each screen reports the banner under its own simple class name as the location.
            Chartboost.showBanner(getClass().getSimpleName());
        }
    }

    public void showFullScreenAds(String location) {
        showChartBoostFullScreen(location);
    }

    public void showChartBoostFullScreen(String location) {
        if (isAdsAllowed()) {
            Chartboost.showInterstitial(location);
        }
    }

    private boolean isAdsAllowed() {
        // Either flag turns off both the banner and the full-screen ad; ads run only when neither
        // is set.
        return !Settings.instance(this).isNoAds() && !Settings.instance(this).isProVersion();
    }
}
