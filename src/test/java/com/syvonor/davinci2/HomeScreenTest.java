/*
 * Drives the splash, home and profile screens under Robolectric and checks which activity or link
 * each action starts. Before each test, setUp runs TestGame.start(). The tests then read the
 * shared state it leaves in Game.game(), Settings.instance() and ProfilesManager. Small helpers
 * wait on the splash by idling the main looper, build a fully set-up home activity, tap a view and
 * read the started intent, and list category names in game order. The splash test clears Game's
 * static instance first, so the splash has to build the game itself.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisavia.PurchaseActivity;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.utils.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        TestGame.start();
    }

    /** Waits for the splash screen to open the next screen. */
    private Intent next(Activity splash) throws Exception {
        // Polls up to 600 times with a 20 ms sleep, so it gives up after about 12 seconds and
        // returns null. Each pass idles the main looper so posted work runs, then takes whatever
        // activity the splash has started.
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    private HomeScreenActivity home() {
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    /**
     * Expects the tap to start an activity; if none is started, intent is null and the next line
     * throws. Link intents carry a data URI and screen intents carry a component, so returning one
     * or the other lets every assertion compare a single string.
     */
    private String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName();
    }

    private static String[] categories() {
        // Names come out in the order of getAllCategories(), which the assertions rely on.
        String[] names = new String[Game.game().getAllCategories().size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Game.game().getAllCategories().get(i).name;
        }
        return names;
    }

    @Test
    public void splashBuildsGameAndOpensHome() throws Exception {
        // Sets the private static sharedInstance to null (null target, since the field is static),
        // so the splash cannot reuse the game built in setUp.
        Field game = Game.class.getDeclaredField("sharedInstance");
        game.setAccessible(true);
        game.set(null, null);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.videoView);
        // Fires the video view's error listener with error code 1. It must report the error as
        // handled, hide the video and leave the logo as the root background.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        assertEquals(View.INVISIBLE, video.getVisibility());
        assertEquals(R.drawable.syvonor_logo,
                shadowOf(splash.findViewById(R.id.rootView).getBackground()).getCreatedFromResId());
        Intent next = next(splash);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // After the splash finishes, the rebuilt game has exactly the categories logic then math,
        // the English player is current, and a Russian profile exists too.
        assertArrayEquals(new String[]{"logic", "math"}, categories());
        assertEquals(Settings.PLAYER_EN, Game.game().player().getName());
        assertTrue(ProfilesManager.sharedInstance().doesPlayerExist(Settings.PLAYER_RU));
    }

    @Test
    public void promoPushOpensStorePageOnce() throws Exception {
        // The promo extra holds a package name. The store intent is read from the home activity,
        // so the splash must pass the extra on in the intent it starts.
        Intent next = next(Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra(DavinciApplication.APP_PROMO, "com.example.promo")).setup().get());
        ActivityController<HomeScreenActivity> controller =
                Robolectric.buildActivity(HomeScreenActivity.class, next).setup();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo", store.getDataString());
        // Pausing and resuming the home screen must not start the store page a second time.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void volumeButtonTogglesMusic() throws Exception {
        // Registers a 1000 ms track with no preparation delay for the music resource URI, so the
        // shadow media player has media for that data source when Music prepares it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.syvonor.davinci2/"
                + R.raw.music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeScreenActivity home = home();
        // Reads the private static Music instance and then its private player field, to get the
        // MediaPlayer the volume button controls.
        Field instance = Music.class.getDeclaredField("instance");
        Field player = Music.class.getDeclaredField("player");
        instance.setAccessible(true);
        player.setAccessible(true);
        MediaPlayer music = (MediaPlayer) player.get(instance.get(null));
        View volume = home.findViewById(R.id.volume);
        assertFalse(volume.isSelected());
        volume.performClick();
        assertTrue(volume.isSelected() && Settings.instance().isVolumeOn());
        assertTrue(music.isPlaying());
        // The second tap pauses playback rather than stopping it, and both the button state and
        // the volume setting go back to off.
        volume.performClick();
        assertFalse(volume.isSelected() || Settings.instance().isVolumeOn());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
    }

    @Test
    public void languageButtonCyclesLanguagesAndReloadsContent() {
        HomeScreenActivity home = home();
        // The button cycles ru, zh, en starting from English, so three taps return to en. Each
        // step checks the current player, the first logic answer and the last category; only the
        // Russian content ends with "9victory".
        String[] codes = {"ru", "zh", "en"};
        String[] players = {Settings.PLAYER_RU, Settings.PLAYER_ZH, Settings.PLAYER_EN};
        String[] answers = {"чёрный чай", "红苹果", "red apple"};
        String[] lastCategories = {"9victory", "math", "math"};
        for (int i = 0; i < codes.length; i++) {
            home.findViewById(R.id.language).performClick();
            assertEquals(codes[i], ((TextView) home.findViewById(R.id.language)).getText().toString());
            assertEquals(players[i], Game.game().player().getName());
            assertEquals(answers[i], Game.game().getGameLevel("logic", 0).getPuzzle().getRightAnswer());
            String[] names = categories();
            assertEquals(lastCategories[i], names[names.length - 1]);
        }
    }

    @Test
    public void homeLinksOpenTheirPages() {
        HomeScreenActivity home = home();
        // The store page is encoded once with Uri.encode, because every share link carries it as a
        // query value.
        String page = Uri.encode("https://play.google.com/store/apps/details?id=com.syvonor.davinci2");
        assertEquals("market://details?id=com.syvonor.davinci2", click(home, R.id.rateUs));
        assertEquals("market://details?id=com.syvonor.davinciquiz", click(home, R.id.davinci3));
        assertEquals("market://search?q=pub:\"Syvonor+Studio\"", click(home, R.id.moreGames));
        assertEquals("https://twitter.com/intent/tweet?url=" + page, click(home, R.id.twitter));
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + page, click(home, R.id.facebook));
        assertEquals("https://plus.google.com/share?url=" + page, click(home, R.id.google_plus));
        assertEquals("https://vk.com/share.php?url=" + page, click(home, R.id.vkontakte));
    }

    @Test
    public void homeButtonsOpenScreensAndBackCloses() {
        HomeScreenActivity home = home();
        // Each screen button starts its activity without finishing home, so all three taps run on
        // the same instance before back is pressed.
        assertEquals(SelectingCategoriesActivity.class.getName(), click(home, R.id.game));
        assertEquals(PurchaseActivity.class.getName(), click(home, R.id.shop));
        assertEquals(ProfileActivity.class.getName(), click(home, R.id.profile));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileRowSharesAchievementWithItsPicture() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Idles the looper so the list lays out its rows. Child 0 is not an achievement, so child
        // 1 is the first achievement row, as in the one-based offset in ShopProfileTest.row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((ListView) profile.findViewById(R.id.list)).getChildAt(1);
        row.findViewById(R.id.shareProfile).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Solve any level.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        // The shared picture must match the achievement asset byte for byte. The whole asset is
        // sized with available() and read in a single call.
        InputStream asset = profile.getAssets().open("content/images/ach_first.png");
        byte[] expected = new byte[asset.available()];
        asset.read(expected);
        asset.close();
        assertArrayEquals(expected, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }
}
