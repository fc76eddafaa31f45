/*
 * Robolectric tests of the puzzle screen's tools: the paint fragment, the calculator shown instead
 * of it for the math level used here, and the sliding-tile puzzle with its solvability check,
 * touch moves, preview and completion. Each test resets the game in setUp, opens a level by
 * intent, drives views with clicks and synthetic touch events, and drains the main looper so
 * posted work runs before each assertion. The tile tests reach private state by reflection: the
 * board list gameField inside the renderer's mPuzzle, and the private isSolvable method.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvonor.davinci2.fifteen.FifteensPuzzle;
import com.syvonor.davinci2.fifteen.PuzzlesRenderer;
import com.syvonor.davinci2.utils.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A solved 3x3 board: each chip at the index of its own number, with the highest, 8, marking
     * the gap in the last cell.
     */
    private static final List<Integer> SOLVED = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8);

    @Before
    public void setUp() {
        // Must run before any activity is built, because the singletons live in static fields and
        // would otherwise carry one test's game into the next.
        TestGame.start();
    }

    private static void idle() {
        // Runs the tasks already queued on the paused main looper, so work a click posts, such as
        // a fragment transaction, is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment and meta state is 0; dispatchTouchEvent
        // runs the view's touch handling before this returns.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static int bluePixels(Activity a) {
        // Counts exact Color.BLUE pixels in the paint view's image, so a stroke drawn in the
        // chosen blue shows as a count above zero.
        Bitmap image = ((DrawingView) a.findViewById(R.id.paintView)).getImage();
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if (image.getPixel(x, y) == Color.BLUE) count++;
        return count;
    }

    @Test
    public void paintDrawsInChosenColourClearsAndKeepsPicture() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        click(a, R.id.btPuzzlePaint);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("paint") instanceof FrPaint);
        // Clearing first means the count checked below can only come from this stroke.
        click(a, R.id.btClearPaint);
        click(a, R.id.blueColor);
        View paint = a.findViewById(R.id.paintView);
        // One stroke from (10, 10) through (60, 40) to (100, 80), in the view's own pixels.
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 40);
        touch(paint, MotionEvent.ACTION_UP, 100, 80);
        assertTrue(bluePixels(a) > 0);

        // Back closes the paint fragment; reopening it must show the same pixels, so the picture
        // outlives the fragment.
        a.onBackPressed();
        idle();
        click(a, R.id.btPuzzlePaint);
        assertTrue(bluePixels(a) > 0);
        click(a, R.id.btClearPaint);
        assertEquals(0, bluePixels(a));
    }

    @Test
    public void calculatorReplacesPaintForNeedsCalc() {
        PuzzleActivity a = TestGame.openLevel("math", 0);
        click(a, R.id.btPuzzlePaint);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("calculator") instanceof FrCalculator);
        for (int id : new int[] {R.id.btOne, R.id.btTwo, R.id.btDivide, R.id.btFour, R.id.btEqual})
            click(a, id);
        TextView result = (TextView) a.findViewById(R.id.resultView);
        // The result view shows the expression, a line break, then " = " and the result: 12 / 4
        // gives 3.
        assertEquals("12 / 4\n = 3", result.getText().toString());
        // An operator right after equals takes the last result as its left operand: 3 * 2 = 6.
        for (int id : new int[] {R.id.btMult, R.id.btTwo, R.id.btEqual})
            click(a, id);
        assertEquals("3 * 2\n = 6", result.getText().toString());
        // An operator first: the digits typed after it are the right operand.
        for (int id : new int[] {R.id.btReset, R.id.btMinus, R.id.btSeven, R.id.btEqual})
            click(a, id);
        // After reset the missing left operand counts as 0, so 0 - 7 gives -7.
        assertEquals("0 - 7\n = -7", result.getText().toString());
    }

    @Test
    public void evenBoardSolvabilityCountsTheGapRow() throws Exception {
        FifteensPuzzle puzzle = new FifteensPuzzle(4, null);
        // isSolvable is private, so it is called through reflection on a board the test writes
        // itself.
        Method isSolvable = FifteensPuzzle.class.getDeclaredMethod("isSolvable");
        isSolvable.setAccessible(true);
        @SuppressWarnings("unchecked")
        ArrayList<Integer> field = (ArrayList<Integer>) field(puzzle, "gameField");
        // One move from solved: chip 11 slid down, the gap at row 2, column 3.
        field.clear();
        // Ignoring the gap there are 3 inversions (12, 13 and 14 each before 11), so the odd-width
        // rule, even inversions only, would reject this board; it passes only because the gap row
        // is counted too.
        field.addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 12, 13, 14, 11));
        assertTrue((Boolean) isSolvable.invoke(puzzle));
        // The same with chips 12 and 13 swapped can't be solved.
        Collections.swap(field, 12, 13);
        // The swap makes 4 inversions while the gap stays in row 2, so the answer must flip.
        assertFalse((Boolean) isSolvable.invoke(puzzle));
    }

    private static PuzzlesRenderer renderer(Activity a) {
        // The renderer is found by type among the frame's children; the test fails if the level
        // shows none.
        ViewGroup frame = (ViewGroup) a.findViewById(R.id.surfaceFrame);
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i) instanceof PuzzlesRenderer) return (PuzzlesRenderer) frame.getChildAt(i);
        throw new AssertionError("no renderer");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Integer> tiles(PuzzlesRenderer r) throws Exception {
        // Returns the live list, not a copy, so the tests' edits change the board the renderer
        // draws and moves.
        return (ArrayList<Integer>) field(field(r, "mPuzzle"), "gameField");
    }

    private static void surface(PuzzlesRenderer r, boolean create) {
        SurfaceHolder holder = shadowOf(r).getFakeSurfaceHolder();
        // Robolectric's fake holder reports no surface events itself, so each callback the
        // renderer registered is called by hand; each test that creates the surface destroys it at
        // the end.
        for (SurfaceHolder.Callback callback : shadowOf(r).getFakeSurfaceHolder().getCallbacks()) {
            if (create) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
    }

    // Colour drawn in the gap cell (row 2, column 0): the picture while the preview shows.
    private static int gapPixel(PuzzlesRenderer r, int cell) {
        Bitmap shot = Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(shot));
        // With cell 100 this samples (50, 250), the centre of column 0, row 2.
        return shot.getPixel(cell / 2, cell * 5 / 2);
    }

    private static boolean completeShown(PuzzleActivity a) {
        // Completion counts as shown once FrPuzzleComplete fills fragment_content.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof FrPuzzleComplete;
    }

    @Test
    public void tilePuzzlePreviewThenMovesInLineAndCompletes() throws Exception {
        PuzzleActivity a = TestGame.openLevel("logic", 1);
        PuzzlesRenderer r = renderer(a);
        // The cell size and pixel checks below need a laid-out renderer; a width of 0 would make
        // every cell 0.
        assertTrue(r.getWidth() > 0);
        // Gap bottom left; tapping chip 7 slides 6 and 7 left and solves the board.
        tiles(r).clear();
        // 8, the gap, sits at index 6: row 2, column 0.
        tiles(r).addAll(Arrays.asList(0, 1, 2, 3, 4, 5, 8, 6, 7));
        surface(r, true);
        // Cell side is the shorter view side over 3 columns: a 300x400 view gives 100, and cell /
        // 2, 50, is a cell's centre.
        int cell = Math.min(r.getWidth(), r.getHeight()) / 3;

        // First tap only closes the preview, even on chip 0 which is in line with the gap.
        int preview = gapPixel(r, cell);
        touch(r, MotionEvent.ACTION_DOWN, cell / 2, cell / 2);
        touch(r, MotionEvent.ACTION_UP, cell / 2, cell / 2);
        // The gap cell's colour must change once the preview closes.
        assertTrue(preview != gapPixel(r, cell));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 8, 6, 7), tiles(r));
        // Chip 1 is not in line with the gap.
        touch(r, MotionEvent.ACTION_DOWN, cell * 3 / 2, cell / 2);
        touch(r, MotionEvent.ACTION_UP, cell * 3 / 2, cell / 2);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 8, 6, 7), tiles(r));

        // Presses chip 7 at row 2, column 2 and drags one cell left; the gap is two cells away in
        // that row, so 6 and 7 both slide.
        touch(r, MotionEvent.ACTION_DOWN, cell * 5 / 2, cell * 5 / 2);
        touch(r, MotionEvent.ACTION_MOVE, cell * 3 / 2, cell * 5 / 2);
        touch(r, MotionEvent.ACTION_UP, cell * 3 / 2, cell * 5 / 2);
        assertEquals(SOLVED, tiles(r));
        // Looper time is advanced by hand: no complete screen at 1500 ms, but one after a further
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(completeShown(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(completeShown(a));
        // Completing also sets the activity's result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        surface(r, false);
    }

    @Test
    public void solveSpendsAnAnswerAndCompletes() throws Exception {
        PuzzleActivity a = TestGame.openLevel("logic", 1);
        PuzzlesRenderer r = renderer(a);
        surface(r, true);
        // A fresh game starts with 13 answers; solving spends one.
        assertEquals(13, Settings.instance().hintAnswersCount());
        click(a, R.id.solveFifteen);
        // solveFifteen opens a dialog tagged dialogAnswers, and its OK button confirms spending
        // the answer.
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialogAnswers");
        dlg.getView().findViewById(R.id.dlgOkBt).performClick();
        idle();
        assertEquals(12, Settings.instance().hintAnswersCount());
        assertEquals(SOLVED, tiles(r));
        // The board is solved at once, but the complete screen waits until looper time moves on,
        // here by 5 seconds.
        assertFalse(completeShown(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(completeShown(a));
        surface(r, false);
    }
}
