/*
 * Robolectric tests of the category selection screen, each starting from a fresh game through
 * TestGame.start. They drive the activity through the main looper by hand: idle runs the posted
 * work, and run steps the clock in 4 ms ticks. The tests cover the first-visit toast, how often
 * the rate-us dialog appears and its store link, keeping the cover flow or list in step with the
 * pager, status icons in the level grid, starting PuzzleActivity with a grid refresh on the
 * result, and the buy and requirements dialogs.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.prisavia.PurchaseActivity;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.utils.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Before
    public void setUp() {
        TestGame.start();
    }

    private static SelectingCategoriesActivity open() {
        // setup runs the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(SelectingCategoriesActivity.class).setup().get();
    }

    // Enough of a visit to show its dialogs (they are added on start).
    private static SelectingCategoriesActivity visit() {
        return Robolectric.buildActivity(SelectingCategoriesActivity.class).create().start().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Steps the clock task by task: the cover flow's fling posts itself with no delay, which a
    // plain idle() would run forever at one instant.
    private static void run(int ms) {
        // run(2000) is 500 ticks of 4 ms, and each tick runs at most one main-looper task.
        for (int i = 0; i < ms / 4; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static CustomViewPager pager(Activity a) {
        return (CustomViewPager) a.findViewById(R.id.pager);
    }

    private static GridView grid(Activity a, int page) {
        // instantiateItem returns the page's fragment, creating it if needed, so a grid can be
        // reached without scrolling to it.
        Fragment fr = (Fragment) ((FragmentStatePagerAdapter) pager(a).getAdapter()).instantiateItem(pager(a), page);
        return (GridView) fr.getView().findViewById(R.id.gridView);
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private static View dialogView(SelectingCategoriesActivity a, String tag) {
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return dlg == null ? null : dlg.getView();
    }

    private static boolean hasBackground(View v, int res) {
        // Drawables loaded from the same resource share a ConstantState, so comparing those tells
        // whether the background came from res.
        return v.getBackground() != null && v.getBackground().getConstantState()
                == v.getResources().getDrawable(res).getConstantState();
    }

    @Test
    public void firstRunToastShowsOnFirstVisitOnly() {
        open();
        // Only the first open shows firstToast; after reset the second open adds no toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.firstToast), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void rateUsDialogOnSomeVisitsUntilRated() {
        SelectingCategoriesActivity rated = null;
        int shown = 0;
        // Across 100 visits the dialog appears on some of them, and rated keeps the last visit
        // that showed it.
        for (int i = 0; i < 100; i++) {
            SelectingCategoriesActivity a = visit();
            if (dialogView(a, "dialogRateUs") != null) {
                shown++;
                rated = a;
            }
        }
        assertNotNull(rated);
        // At least one showing and fewer than 40 show the dialog appears on some visits but not on
        // each.
        assertTrue("shown " + shown, shown < 40);
        // OK records the rating and opens the same store address that the default branch of
        // launchWebActivity builds.
        dialogView(rated, "dialogRateUs").findViewById(R.id.dlgOkBt).performClick();
        idle();
        assertTrue(Settings.instance().isRateUs());
        Intent store = shadowOf(rated).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Settings.URL_WEB_APP + rated.getPackageName(), store.getDataString());
        // Once rated, twenty further visits never show the dialog.
        for (int i = 0; i < 20; i++) {
            assertNull(dialogView(visit(), "dialogRateUs"));
        }
    }

    @Test
    public void portraitCoverFlowAndPagerStayInStep() {
        SelectingCategoriesActivity a = open();
        Gallery cover = (Gallery) a.findViewById(R.id.coverFlow);
        // Each side must follow the other; 2000 ms covers the scroll and fling animations.
        pager(a).setCurrentItem(1);
        run(2000);
        assertEquals(1, cover.getSelectedItemPosition());
        cover.setSelection(0);
        run(2000);
        assertEquals(0, pager(a).getCurrentItem());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListTapMovesPager() {
        SelectingCategoriesActivity a = open();
        // Lets the list lay out its rows before a row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) a.findViewById(R.id.list)).getChildAt(1).performClick();
        idle();
        assertEquals(1, pager(a).getCurrentItem());
    }

    @Test
    public void gridShowsStatusPerLevel() {
        GridView logic = grid(open(), 0);
        // Expected on the logic page: levels 0 and 1 opened with a question mark, level 2 closed
        // and showing its number "3", and level 3 paid with a closed button and no number.
        assertTrue(hasBackground(logic.getChildAt(0).findViewById(R.id.imagePuzzleStatus), R.drawable.vopr));
        assertTrue(hasBackground(logic.getChildAt(1).findViewById(R.id.imagePuzzleStatus), R.drawable.vopr));
        assertTrue(hasBackground(logic.getChildAt(2).findViewById(R.id.imagePuzzleStatus), R.drawable.closed));
        assertEquals("3", ((TextView) logic.getChildAt(2).findViewById(R.id.text)).getText().toString());
        View paid = logic.getChildAt(3);
        assertTrue(hasBackground(paid, R.drawable.riddle_btn_closed_var1));
        assertEquals("", ((TextView) paid.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void openedLevelStartsPuzzleAndResultRefreshesGrid() {
        SelectingCategoriesActivity a = open();
        GridView logic = grid(a, 0);
        tap(logic, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PuzzleActivity.class.getName(), started.intent.getComponent().getClassName());
        // The level is passed by its zero-based index and the category by its name, with the
        // request code that triggers the refresh.
        assertEquals(0, started.intent.getIntExtra("Number", -1));
        assertEquals("logic", started.intent.getStringExtra("Category"));
        assertEquals(SelectingCategoriesActivity.REQUEST_REFRESH_ADAPTERS, started.requestCode);

        // The level is completed behind the screen's back; RESULT_CANCELED leaves the grid
        // unchanged, and only RESULT_OK refreshes it to completed.
        Game.game().levelDidComplete(Game.game().getGameLevel("logic", 0));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(hasBackground(logic.getChildAt(0).findViewById(R.id.imagePuzzleStatus), R.drawable.vopr));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(hasBackground(logic.getChildAt(0).findViewById(R.id.imagePuzzleStatus), R.drawable.completed));
    }

    @Test
    public void closedAndPaidLevelsShowDialogs() {
        SelectingCategoriesActivity a = open();
        // Paid level 3 opens the buy dialog; OK starts PurchaseActivity and dismisses the dialog.
        tap(grid(a, 0), 3);
        dialogView(a, "dialogBuy").findViewById(R.id.dlgOkBt).performClick();
        idle();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialogView(a, "dialogBuy"));

        // Closed level 2 opens the requirements dialog with no OK button, and closing it starts
        // nothing.
        tap(grid(a, 0), 2);
        View dlg = dialogView(a, "dialogRequirements");
        assertTrue(((TextView) dlg.findViewById(R.id.dlgText)).getText().toString().contains("Level 1 in Logic solved"));
        assertEquals(View.GONE, dlg.findViewById(R.id.dlgOkBt).getVisibility());
        dlg.findViewById(R.id.dlgCloseBt).performClick();
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Math level 1 has a count requirement, so its text names a total of levels rather than
        // one level.
        tap(grid(a, 1), 1);
        dlg = dialogView(a, "dialogRequirements");
        assertTrue(((TextView) dlg.findViewById(R.id.dlgText)).getText().toString().contains("2 levels solved in all"));
    }
}
