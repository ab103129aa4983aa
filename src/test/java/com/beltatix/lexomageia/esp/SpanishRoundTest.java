/*
 * Plays Spanish crossword rounds under Robolectric through their touch handling. It starts
 * GameActivity as the menu would, waits for the background load, reads the 13-by-13 cell grid to
 * find each word, and swipes the word's letters over the letter wheel. It then checks the summary
 * activity for coins, stored score, used-word share and the next-round intent, and checks the
 * per-length usage histories against the wheel letters. A "$" prefix marks a revealed cell and "*"
 * marks a blank one, which words, swipe and revealed all rely on.
 */
package com.beltatix.lexomageia.esp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.beltatix.lexomageia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.beltatix.lexomageia.GameActivityTest;

import app.data.AssetDecryptor;
import app.data.UsageStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.TextBounds.class)
public class SpanishRoundTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Starts a round as the menu does and waits (at most 10 s) for its loader thread to build the board. */
    private WordSearchView startRound(int level, int letters) throws Exception {
        Intent intent = new Intent(context, GameActivity.class).putExtra("NEXT_LEVEL_ID", level).putExtra("NUM_OF_LETTERS", letters);
        WordSearchView board = Robolectric.buildActivity(GameActivity.class, intent).setup().get().board;
        // boardReady is private, so it is read by reflection. Each pass idles the main looper so
        // the loader's posted result can run, then sleeps 50 ms, for at most 200 × 50 ms = 10 s.
        Field ready = WordSearchView.class.getDeclaredField("boardReady");
        ready.setAccessible(true);
        for (int i = 0; i < 200 && !ready.getBoolean(board); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ready.getBoolean(board));
        return board;
    }

    /** The board's words: runs of two or more letter cells across and down, as {row, column} lists. */
    private static List<List<int[]>> words(WordSearchView board) {
        List<List<int[]>> words = new ArrayList<>();
        // Pass 0 scans rows as {i, j}; pass 1 scans columns as {j, i}.
        for (int across = 0; across < 2; across++) {
            for (int i = 0; i < 13; i++) {
                List<int[]> run = new ArrayList<>();
                // j runs to 13, one past the grid, so the last run of each line is flushed; a "*"
                // cell also ends a run. For example, a row A B * C * yields the run AB, and the
                // lone C is dropped.
                for (int j = 0; j <= 13; j++) {
                    int[] cell = across == 0 ? new int[]{i, j} : new int[]{j, i};
                    if (j < 13 && !board.cellLetters[cell[0]][cell[1]].equals("*")) {
                        run.add(cell);
                    } else {
                        if (run.size() > 1) words.add(run);
                        run = new ArrayList<>();
                    }
                }
            }
        }
        return words;
    }

    private static void touch(WordSearchView board, int action, RectButton slot) {
        // Touches the slot's centre; recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, slot.centerX, slot.centerY, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes the word's cells' letters across the wheel, one slot per letter, and lifts the finger. */
    private static void swipe(WordSearchView board, List<int[]> cells) {
        List<RectButton> path = new ArrayList<>();
        for (int[] cell : cells) {
            // Revealed cells carry a "$" prefix, which is removed so the letter matches a slot
            // label.
            String letter = board.cellLetters[cell[0]][cell[1]].replace("$", "");
            // Takes the first slot with that label not already in the path, so a repeated letter
            // uses two different slots; if no slot is free, the swipe fails.
            RectButton next = board.slots.stream().filter(s -> s.label.equals(letter) && !path.contains(s)).findFirst()
                    .orElseThrow(() -> new AssertionError("no free slot for " + letter));
            // The first letter presses down, later letters move, and the finger lifts on the last
            // slot.
            touch(board, path.isEmpty() ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, next);
            path.add(next);
        }
        touch(board, MotionEvent.ACTION_UP, path.get(path.size() - 1));
    }

    private static boolean revealed(WordSearchView board, List<int[]> cells) {
        return cells.stream().allMatch(c -> board.cellLetters[c[0]][c[1]].startsWith("$"));
    }

    private int wordListSize(int id) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(AssetDecryptor.openDecryptedResource(context, id)))) {
            // Counts the decrypted list's lines, used below as the word-list size.
            return (int) reader.lines().count();
        }
    }

    private static String sorted(String letters) {
        // Sorting single characters lets two strings be compared as the same letters in any order.
        return Arrays.stream(letters.split("")).sorted().collect(Collectors.joining());
    }

    /** A swiped board word is revealed; all words solve the round, the interstitial shows, then esp.InterActivity with the extras. */
    @Test
    public void roundSolvedBySwipes() throws Exception {
        RewardTimer.npaMode = 0;
        // Level 7 with 5 letters gives a five-slot wheel.
        WordSearchView board = startRound(7, 5);
        assertEquals(5, board.slots.size());
        List<List<int[]>> words = words(board);
        swipe(board, words.get(0));
        assertTrue(revealed(board, words.get(0)));
        assertFalse(board.gameWon);
        // Swiping every word, the first one again included, completes the round.
        for (List<int[]> word : words) {
            swipe(board, word);
        }
        assertTrue(board.gameWon);
        // Five seconds of idle time let the interstitial show and the activity hand over to the
        // summary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowLog.getLogsForTag(RewardTimer.TAG).stream().anyMatch(l -> l.msg.equals("Ad showed fullscreen content.")));
        assertTrue(board.activity.isFinishing());
        Intent summary = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(7, summary.getIntExtra("LEVEL_ID", 0));
        // No extra words were found, and the round's stored cross string is cleared to empty.
        assertEquals(0, summary.getIntExtra("EXTRA_WORDS", -1));
        assertEquals(5, summary.getIntExtra("NUM_OF_LETTERS", 0));
        assertEquals("", prefs.getString("esp_crossString_5", null));
    }

    /** The summary adds 1 + extra words to esp_coins1, stores esp_score6, shows the used share of the list; OK opens the next round. */
    @Test
    public void summaryRewardsAndContinues() throws Exception {
        // Coins 10 plus 1 for the round plus 2 extra words give 13, shown as "+3". Level id 7 is
        // stored only under esp_score6, the 6-letter key.
        prefs.edit().putInt("esp_coins1", 10).commit();
        // Three saves are made with ABCDEF repeated, and the expected share uses a count of 2. The
        // share is 2 × 100 / list size in integer division, capped at 100; for example, 50 lines
        // give 4%.
        UsageStore.saveUsage(context, "ABCDEF");
        UsageStore.saveUsage(context, "ABCDEF");
        UsageStore.saveUsage(context, "FEDCBA");
        Intent intent = new Intent(context, InterActivity.class).putExtra("LEVEL_ID", 7).putExtra("EXTRA_WORDS", 2).putExtra("NUM_OF_LETTERS", 6);
        InterActivity summary = Robolectric.buildActivity(InterActivity.class, intent).setup().get();
        assertEquals(13, prefs.getInt("esp_coins1", 0));
        assertEquals(7, prefs.getInt("esp_score6", 0));
        assertFalse(prefs.contains("esp_score5"));
        assertEquals("+3", ((TextView) summary.findViewById(R.id.textview3)).getText().toString());
        assertEquals(Math.min(200 / wordListSize(R.raw.esp_w6), 100) + "%", ((TextView) summary.findViewById(R.id.textview5)).getText().toString());
        summary.findViewById(R.id.buttonOk).performClick();
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // OK starts level 7 + 1 = 8 with the same letter count and closes the summary.
        assertEquals(8, next.getIntExtra("NEXT_LEVEL_ID", 0));
        assertEquals(6, next.getIntExtra("NUM_OF_LETTERS", 0));
        assertTrue(summary.isFinishing());
    }

    /** A 5-letter and a 6-letter round each record their key word in their own history, which the summary counts. */
    @Test
    public void historiesKeptPerLength() throws Exception {
        // Starts level 1 at each length; each start adds one line to the history for its own
        // length.
        WordSearchView five = startRound(1, 5);
        WordSearchView six = startRound(1, 6);
        List<String> used5 = UsageStore.loadUsageLines(context, 5);
        List<String> used6 = UsageStore.loadUsageLines(context, 6);
        assertEquals(1, used5.size());
        assertEquals(1, used6.size());
        // The wheel holds exactly the recorded word's letters, compared in sorted order.
        assertEquals(sorted(used5.get(0)), five.slots.stream().map(s -> s.label).sorted().collect(Collectors.joining()));
        assertEquals(sorted(used6.get(0)), six.slots.stream().map(s -> s.label).sorted().collect(Collectors.joining()));

        Intent intent = new Intent(context, InterActivity.class).putExtra("LEVEL_ID", 1).putExtra("NUM_OF_LETTERS", 5);
        InterActivity summary = Robolectric.buildActivity(InterActivity.class, intent).setup().get();
        // With one used 5-letter word, the share is 100 / list size in integer division.
        assertEquals(Math.min(100 / wordListSize(R.raw.esp_w5), 100) + "%", ((TextView) summary.findViewById(R.id.textview5)).getText().toString());
    }
}
