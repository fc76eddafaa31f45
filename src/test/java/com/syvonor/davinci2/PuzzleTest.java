/*
 * Tests the riddle screen through the same taps a player makes, from entering an answer to the
 * completion list. answer() types text, taps submit, idles and returns the view of the
 * "dialogWrong" fragment, or null if none is showing. A null result therefore means the answer was
 * accepted or ignored. dialog() finds fragments by tag, and row() renders completion rows straight
 * from the adapter. Counters and progress are read both from the views and from Game.game(),
 * ProfilesManager and Statistic, so the tests also check what is saved.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavia.PurchaseActivity;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.Statistic.Statistic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Text riddle screen (PuzzleActivity + FrPuzzleQuestion): answers, dialogs, hints, share, completion. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    @Before
    public void setUp() {
        TestGame.start();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper so fragment transactions and posted view
        // updates apply before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View answer(PuzzleActivity a, String text) {
        ((EditText) a.findViewById(R.id.answerRiddle)).setText(text);
        click(a.getWindow().getDecorView(), R.id.answerRiddleBt);
        return dialog(a, "dialogWrong");
    }

    private static View dialog(PuzzleActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has that tag, which the tests read as "dialog not shown".
        return d == null ? null : d.getView();
    }

    private static String row(ListView list, int position) {
        // Builds the row with no recycled view, so it does not depend on what the list has laid
        // out. Title rows have pzCompleteTitle. Item rows join their text and icon text with a
        // space, then trim, so an empty icon text leaves no trailing space.
        View v = list.getAdapter().getView(position, null, list);
        if (v.findViewById(R.id.pzCompleteTitle) != null) {
            return text(v, R.id.pzCompleteTitle);
        }
        return (text(v, R.id.pzCompleteText) + " " + text(v, R.id.pzCompleteIconItem)).trim();
    }

    @Test
    public void rightAnswerCompletesLevelAndReplayShowsAlreadyWon() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        // "apple red" is accepted although the right answer is "red apple", so word order does not
        // matter. Level index 0 is stored as completed level 1.
        assertNull(answer(a, "apple red"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(ProfilesManager.sharedInstance().playerWithName(Settings.PLAYER_EN).isLevelCompleted(1, "logic"));
        ListView list = (ListView) a.findViewById(R.id.achievementList);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        // The rows are the heading, a section header, two achievements, a second header, and the
        // level that was unlocked.
        assertEquals(Arrays.asList("You win!", "Achievements gained", "First step", "Keep going",
                "Levels opened", "Logic 3"), rows);
        // Tapping row 5 ("Logic 3") opens Number 2 in the same category and finishes this screen.
        // The extra is a zero-based index: index 0 is titled "Logic: 1".
        list.performItemClick(null, 5, 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("Number", -1));
        assertEquals("logic", next.getStringExtra("Category"));
        assertTrue(a.isFinishing());

        PuzzleActivity b = TestGame.openLevel("logic", 0);
        // On a level already solved, the answer shows the already-won view and the explanation.
        // The result stays RESULT_CANCELED, so no completion is reported again.
        answer(b, "apple");
        assertEquals(View.VISIBLE, b.findViewById(R.id.alreadyWin).getVisibility());
        assertEquals("A red apple is round, red and grows on a tree.", text(b.getWindow().getDecorView(), R.id.explainText));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        click(b.getWindow().getDecorView(), R.id.pzCloseBt);
        assertTrue(b.isFinishing());
    }

    @Test
    public void wrongAnswerWithOwnHintLeavesLevelToBeWon() {
        click(answer(TestGame.openLevel("logic", 0), "pear"), R.id.dlgCloseBt);
        // The unlocked hint is saved: a game built again from the saved player still has it.
        TestGame.start();
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        View root = a.getWindow().getDecorView();
        // A new level shows 1 hint, so 2 means the pear hint survived the rebuild, while the level
        // itself stays unsolved.
        assertEquals("2", text(root, R.id.pzButtonHintCount));
        assertFalse(Game.game().player().isLevelCompleted(1, "logic"));
        assertNull(answer(a, "red apple"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ListView list = (ListView) a.findViewById(R.id.achievementList);
        assertEquals("First step", row(list, 2));
        assertEquals("Logic 3", row(list, 5));
    }

    @Test
    public void russianAnswerIgnoresShortIAndYo() {
        // Stores the ru language preference before TestGame.start(), so the game and current
        // player are built in Russian.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Language", "ru").commit();
        TestGame.start();
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        // Compared with the right answer "чёрный чай", the input swaps the word order and uses и
        // for й and е for ё, and it is still accepted.
        assertNull(answer(a, "чаи черныи"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(ProfilesManager.sharedInstance().playerWithName(Settings.PLAYER_RU).isLevelCompleted(1, "logic"));
    }

    @Test
    public void wrongAnswersOfferFriendsThenAnswerThenShopAndOwnHint() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        View root = a.getWindow().getDecorView();
        // A blank answer opens no dialog and records no statistic item.
        assertNull(answer(a, "   "));
        assertEquals(0, Statistic.instance().getItemsCount());
        // Runs two rounds of four wrong answers each. In each round, the first three dialogs show
        // the social row and the fourth shows the OK button. In round 0 there are answers left, so
        // OK fills in "red apple" and the count drops from 13 to 12. In round 1 the count is
        // forced to 0, so OK opens the shop instead.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                Game.game().player().hintAnswersCount = 0;
            }
            for (int i = 1; i <= 4; i++) {
                View d = answer(a, "plum");
                assertEquals(i < 4, d.findViewById(R.id.layWithSocial).getVisibility() == View.VISIBLE);
                assertEquals(i == 4, d.findViewById(R.id.dlgOkBt).getVisibility() == View.VISIBLE);
                click(d, i < 4 ? R.id.dlgCloseBt : R.id.dlgOkBt);
            }
            if (round == 0) {
                assertEquals("red apple", text(root, R.id.answerRiddle));
                assertEquals("12", text(root, R.id.pzButtonAnswerCount));
            }
        }
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // "pear" has its own hint, so answering it shows that hint text and raises the hint count
        // from 1 to 2.
        assertEquals("1", text(root, R.id.pzButtonHintCount));
        View d = answer(a, "pear");
        assertEquals("A pear is not round. Think of a round fruit.", text(d, R.id.dlgText));
        assertEquals("2", text(root, R.id.pzButtonHintCount));
        // Nine items were recorded: eight "plum" answers and one "pear"; the blank answer was not
        // counted.
        assertEquals(9, Statistic.instance().getItemsCount());
    }

    @Test
    public void hintDialogPagesThroughUnlockedHints() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        View root = a.getWindow().getDecorView();
        // At first only hint 1 is unlocked, so the next arrow is INVISIBLE.
        click(root, R.id.btPuzzleHelp);
        View h = dialog(a, "dialogHint");
        assertEquals("Hint 1", text(h, R.id.dialogTitle));
        assertEquals("It is a fruit.", text(h, R.id.dlgText));
        assertEquals(View.INVISIBLE, h.findViewById(R.id.dlgHintNext).getVisibility());
        click(h, R.id.btCloseHint);

        // The pear hint unlocks hint 2, which makes the next and previous arrows page between the
        // two hints.
        click(answer(a, "pear"), R.id.dlgCloseBt);
        click(root, R.id.btPuzzleHelp);
        h = dialog(a, "dialogHint");
        click(h, R.id.dlgHintNext);
        assertEquals("Hint 2", text(h, R.id.dialogTitle));
        assertEquals("A pear is not round. Think of a round fruit.", text(h, R.id.dlgText));
        click(h, R.id.dlgHintPrev);
        assertEquals("Hint 1", text(h, R.id.dialogTitle));
        assertEquals("It is a fruit.", text(h, R.id.dlgText));
    }

    @Test
    public void showAnswerSpendsOneOrOpensShop() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        View root = a.getWindow().getDecorView();
        // A new player starts with 13 answers. Confirming the dialog fills in the answer and saves
        // 12 on the stored English player.
        assertEquals("13", text(root, R.id.pzButtonAnswerCount));
        click(root, R.id.btPuzzleAnswer);
        click(dialog(a, "dialogAnswers"), R.id.dlgOkBt);
        assertEquals("red apple", text(root, R.id.answerRiddle));
        assertEquals("12", text(root, R.id.pzButtonAnswerCount));
        assertEquals(12, ProfilesManager.sharedInstance().playerWithName(Settings.PLAYER_EN).hintAnswersCount);

        // With no answers left, the same confirm opens the shop instead of revealing the answer.
        Game.game().player().hintAnswersCount = 0;
        click(root, R.id.btPuzzleAnswer);
        click(dialog(a, "dialogAnswers"), R.id.dlgOkBt);
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsPastTwentyAreSentInCp1251AndCleared() throws Exception {
        final AtomicReference<byte[]> received = new AtomicReference<byte[]>();
        // A local HTTP server on a free port stores the body of the last request. The
        // statistic.url property points statistics at it, and the finally block clears the
        // property and stops the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.set(exchange.getRequestBody().readAllBytes());
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("statistic.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            PuzzleActivity a = TestGame.openLevel("logic", 0);
            // One Cyrillic answer plus 19 others makes 20 records. After a 300 ms wait nothing
            // must have arrived, so 20 items do not trigger a send.
            answer(a, "груша");
            for (int i = 0; i < 19; i++) {
                answer(a, "plum");
            }
            Thread.sleep(300);
            assertNull(received.get());
            answer(a, "plum");
            // The 21st record triggers the upload. This loop waits up to 200 × 50 ms = 10 seconds
            // until a body has arrived and the pending count is back to zero.
            for (int i = 0; i < 200 && (received.get() == null || Statistic.instance().getItemsCount() != 0); i++) {
                Thread.sleep(50);
            }
            // The body is decoded as windows-1251 so the Cyrillic answer compares exactly. Each
            // record is a tuple of language, category, level number and answer, and splitting on
            // "), (" gives all 21.
            String body = new String(received.get(), "windows-1251");
            assertTrue(body, body.startsWith("('en','logic',1,'груша'), ('en','logic',1,'plum')"));
            assertEquals(21, body.split("\\), \\(").length);
            assertEquals(0, Statistic.instance().getItemsCount());
        } finally {
            System.clearProperty("statistic.url");
            server.stop(0);
        }
    }

    @Test
    public void shareSendsQuestionWithPicture() {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        // The right toolbar button shares the riddle text together with a non-empty picture file.
        a.getRightButton().performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text(a.getWindow().getDecorView(), R.id.textPuzzle), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void imageZoomsOnTapAndZoomButtonGoesFullScreen() throws Exception {
        PuzzleActivity a = TestGame.openLevel("logic", 0);
        View root = a.getWindow().getDecorView();
        // Level index 0 is titled "Logic: 1". Tapping the picture shows the high-resolution view.
        // After the zoom button, a second of looper time must pass before the help row is GONE.
        assertEquals("Logic: 1", text(root, R.id.navigationTitle));
        View image = root.findViewById(R.id.imagePuzzle);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageHighPuzzle).getVisibility());
        click(root, R.id.zoomButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, root.findViewById(R.id.layWithHelp).getVisibility());
        // A picture that failed to load gives no framed picture, so its slot is hidden.
        Fragment question = a.getSupportFragmentManager().findFragmentByTag(FrPuzzleQuestion.TAG);
        // Calls the private getFramedBitmap through reflection with a null bitmap.
        Method framed = FrPuzzleQuestion.class.getDeclaredMethod("getFramedBitmap", Bitmap.class, int.class);
        framed.setAccessible(true);
        assertNull(framed.invoke(question, null, R.drawable.shadow_frame));
    }

    @Test
    public void missingLevelClosesAndRecreatedScreenKeepsOneFragment() {
        // An unknown category or an index past the last level finishes the screen at once.
        assertTrue(TestGame.openLevel("nosuch", 0).isFinishing());
        assertTrue(TestGame.openLevel("logic", 99).isFinishing());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putExtra("Number", 0).putExtra("Category", "logic");
        // After recreate(), the container must still hold a single child, so the restored question
        // fragment is not added a second time.
        PuzzleActivity a = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_content)).getChildCount());
    }
}
