/*
 * Checks the purchase screen and the profile screen's achievement list. Static IabHelper calls set
 * how purchases turn out, which items are owned and which prices exist. They are reset after
 * TestGame.start() in setUp and configured before the shop is built. Answer credits are read from
 * Game.game().player() and from the saved profile. A new player has 13 answers, and the tests show
 * medium adding 30, big adding 70 and sharing adding 2. Profile rows are fetched again after each
 * idle, because taps rebuild the list.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavia.PurchaseActivity;
import com.prisavia.util.IabHelper;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopProfileTest {
    /**
     * Product ids for the answer packs and the pro upgrade, passed to IabHelper to mark items
     * owned, set prices and check consumption.
     */
    private static final String SMALL = "com.syvonor.davinci2_answers_small";
    private static final String MEDIUM = "com.syvonor.davinci2_answers_medium";
    private static final String BIG = "com.syvonor.davinci2_answers_big";
    private static final String PRO = "com.syvonor.davinci2_pro";
    /**
     * Every item in the shop layout. Each one holds the same child ids (title, text, icon, price,
     * button).
     */
    private static final int[] ITEMS = {R.id.pro_version, R.id.big_answers, R.id.medium_answers,
            R.id.small_answers, R.id.sharePurchase, R.id.davinci_3, R.id.davinci_1, R.id.squares,
            R.id.pavetheway};

    @Before
    public void setUp() {
        TestGame.start();
        IabHelper.reset();
    }

    private static Activity shop() {
        return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    }

    private static View item(Activity activity, int item, int part) {
        // All items share child ids, so the item container is looked up first and the part is then
        // found inside it.
        return activity.findViewById(item).findViewById(part);
    }

    private static String text(Activity activity, int item, int part) {
        return ((TextView) item(activity, item, part)).getText().toString();
    }

    private static void buy(Activity activity, int item) {
        item(activity, item, R.id.shopItemButton).performClick();
    }

    private static int answers() {
        return Game.game().player().hintAnswersCount;
    }

    @Test
    public void shopShowsItemsAndUnpaidBuyGrantsNothing() {
        Activity shop = shop();
        for (int id : ITEMS) {
            assertFalse(text(shop, id, R.id.shopItemTitle).isEmpty());
            assertFalse(text(shop, id, R.id.shopItemText).isEmpty());
            assertNotNull(((ImageView) item(shop, id, R.id.shopItemIcon)).getDrawable());
        }
        assertEquals("10 more answers, and no more ads", text(shop, R.id.small_answers, R.id.shopItemText));
        // Purchases have not been set to succeed, so both taps leave the count at 13 and set
        // neither no-ads nor pro.
        buy(shop, R.id.small_answers);
        buy(shop, R.id.pro_version);
        assertEquals(13, answers());
        assertFalse(Settings.instance().isNoAds() || Settings.instance().isProVersion());
    }

    @Test
    public void boughtAnswerPackIsCreditedAndSaved() {
        Activity shop = shop();
        IabHelper.setPurchasesSucceed(true);
        buy(shop, R.id.medium_answers);
        // Medium adds 30 (13 + 30 = 43) and turns on no-ads. The pack is consumed, so it is no
        // longer owned and can be bought again.
        assertEquals(43, answers());
        assertTrue(Settings.instance().isNoAds());
        assertFalse(IabHelper.isOwned(MEDIUM));
        assertEquals("Thank you! You now have 43 answers.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The credit is also on the stored English profile, not only on the in-memory player.
        assertEquals(43, ProfilesManager.sharedInstance().playerWithName(Settings.PLAYER_EN).hintAnswersCount);
    }

    @Test
    public void proPurchaseOpensPaidLevels() {
        Activity shop = shop();
        IabHelper.setPurchasesSucceed(true);
        // Logic index 3 is locked before the upgrade and open after it. The pro button is then
        // hidden.
        assertEquals(Game.LevelType.NOT_AVAILABLE, Game.game().statusForLevel(Game.game().getGameLevel("logic", 3)));
        buy(shop, R.id.pro_version);
        assertTrue(Settings.instance().isProVersion());
        assertNotEquals(Game.LevelType.NOT_AVAILABLE, Game.game().statusForLevel(Game.game().getGameLevel("logic", 3)));
        assertEquals(View.GONE, item(shop, R.id.pro_version, R.id.shopItemButton).getVisibility());
    }

    @Test
    public void inventoryAtStartCreditsOwnedPackAndShowsPrices() {
        // An owned big pack found when the shop starts is credited (13 + 70 = 83) and consumed.
        // The big item got no price, so its price view is GONE.
        IabHelper.addOwnedPurchase(BIG);
        IabHelper.setPrice(PRO, "$1.99");
        IabHelper.setPrice(SMALL, "$0.99");
        Activity shop = shop();
        assertEquals(83, answers());
        assertFalse(IabHelper.isOwned(BIG));
        assertEquals("$1.99", text(shop, R.id.pro_version, R.id.shopItemPrice));
        assertEquals("$0.99", text(shop, R.id.small_answers, R.id.shopItemPrice));
        assertEquals(View.GONE, item(shop, R.id.big_answers, R.id.shopItemPrice).getVisibility());
    }

    @Test
    public void shareForHintsGivesTwoAnswersOnce() {
        Activity shop = shop();
        // The first share starts a chooser whose EXTRA_INTENT carries the text and adds 2 answers
        // (13 to 15). A second share adds nothing.
        buy(shop, R.id.sharePurchase);
        Intent send = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try this riddle game!", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(15, answers());
        buy(shop, R.id.sharePurchase);
        assertEquals(15, answers());
    }

    @Test
    public void otherAppsOpenTheirStorePages() {
        Activity shop = shop();
        int[] ids = {R.id.davinci_3, R.id.davinci_1, R.id.squares, R.id.pavetheway};
        String[] apps = {"com.syvonor.davinciquiz", "com.syvonor.daVinciRu", "com.syvonor.squares",
                "com.syvonor.PaveTheWay"};
        for (int i = 0; i < ids.length; i++) {
            buy(shop, ids[i]);
            assertEquals("market://details?id=" + apps[i], shadowOf(shop).getNextStartedActivity().getDataString());
        }
    }

    private static View row(Activity profile, int achievement) {
        // Idles so the list reflects the latest data. Achievement n sits at child n + 1 because
        // child 0 is not an achievement row.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) profile.findViewById(R.id.list)).getChildAt(achievement + 1);
    }

    @Test
    public void profileShowsProgressAndExpandableAchievements() {
        // Completing logic index 0 before the profile opens gives "1 of 6" solved and four adapter
        // rows.
        Game.game().levelDidComplete(Game.game().getGameLevel("logic", 0));
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ListView list = (ListView) profile.findViewById(R.id.list);
        assertEquals("Levels solved: 1 of 6", ((TextView) profile.findViewById(R.id.completed)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Logic master", ((TextView) row(profile, 2).findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, row(profile, 2).findViewById(R.id.expandable).getVisibility());
        // Tapping the row's header expands it and shows the requirement text. The row is fetched
        // again after the tap, because the list may rebuild its children.
        row(profile, 2).findViewById(R.id.expandable_item).performClick();
        View expandable = row(profile, 2).findViewById(R.id.expandable);
        assertEquals(View.VISIBLE, expandable.getVisibility());
        assertEquals("Solve 2 logic levels.", ((TextView) expandable.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void lockedAchievementTapListsRequirements() {
        Game.game().levelDidComplete(Game.game().getGameLevel("logic", 0));
        FragmentActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Tapping achievement 0 after the first level is solved opens no "dialogClosed" dialog.
        row(profile, 0).findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("dialogClosed"));
        // The locked logic_master row opens "dialogClosed", whose text lists the achievement's
        // first requirement under a fixed heading.
        row(profile, 2).findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialogClosed");
        String requirement = Game.game().getAchievement("logic_master").getRequirements().get(0).description();
        assertEquals("To get this achievement you need:\n - " + requirement,
                ((TextView) dialog.getView().findViewById(R.id.dlgText)).getText().toString());
    }
}
