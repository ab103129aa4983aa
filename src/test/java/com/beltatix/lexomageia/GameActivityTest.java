/*
 * Robolectric tests that drive the Greek game's level screen through its fields and touch events.
 * level starts GameActivity with a LEVEL_ID extra and idles until the tiles exist. tap, swipe and
 * touch then send MotionEvents at button centres. gridWords, hiddenCells and copy read the
 * letterGrid cells, where "*" is empty and a "$" prefix marks a revealed letter. The tests check
 * that grid, the extra words, the coins and the saved preference strings. The TextBounds shadow
 * applies to every test here, and to ExpertGameActivityTest, which names it in its own @Config.
 */
package com.beltatix.lexomageia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.TextBounds.class)
public class GameActivityTest {

    /**
     * Robolectric's legacy graphics measure text as empty, so the views' font-fitting loops would
     * never end: text gets its size as height, and the tests need no native graphics.
     */
    @Implements(Paint.class)
    public static class TextBounds extends ShadowPaint {
        @RealObject Paint real;

        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            // Top is minus the text size and bottom is 0, as bounds above a baseline would be, and
            // the width comes from the shadow's measureText, so a size-40 text is 40 tall.
            bounds.set(0, -(int) real.getTextSize(), (int) measureText(text, start, end), 0);
        }
    }

    /**
     * These are the default preferences of the Robolectric application, which is created anew for
     * each test, so saved keys do not carry over from one test to the next.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static void idleFor(long millis) {
        // Runs the paused main looper's tasks that fall due within the given time and advances its
        // clock; the 4 s wait before the summary is passed this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes through
        // dispatchTouchEvent, so the view's own touch handling sees it as it would a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A player's tap on a header or wheel button. */
    static void tap(View view, RectButton button) {
        touch(view, MotionEvent.ACTION_DOWN, button.centerX, button.centerY);
        touch(view, MotionEvent.ACTION_UP, button.centerX, button.centerY);
    }

    /** Swipes across the wheel tiles spelling the word, each tile at most once. */
    static void swipe(View view, List<RectButton> tiles, String word) {
        // A copy of the tiles from which each used tile is taken, so a word with a repeated letter
        // lands on two different tiles with that label.
        List<RectButton> free = new ArrayList<>(tiles);
        RectButton tile = null;
        for (int i = 0; i < word.length(); i++) {
            for (RectButton b : free) {
                // Labels are compared as one-letter strings, and every letter of the word needs
                // its own free tile with that label.
                if (b.label.equals("" + word.charAt(i))) {
                    tile = b;
                    break;
                }
            }
            free.remove(tile);
            // The first tile starts the gesture with ACTION_DOWN and each later tile is an
            // ACTION_MOVE, tracing the path from tile to tile.
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, tile.centerX, tile.centerY);
        }
        // Ends the gesture on the last tile; the tests read results only after this ACTION_UP.
        touch(view, MotionEvent.ACTION_UP, tile.centerX, tile.centerY);
    }

    /** The words of a grid: the runs of two or more letters across and down. */
    static List<String> gridWords(String[][] grid) {
        List<String> words = new ArrayList<>();
        // Pass 0 reads rows and pass 1 reads columns, so across words come first, top to bottom,
        // then down words, left to right, which is the order level 1's list is asserted in.
        for (int across = 0; across < 2; across++) {
            for (int i = 0; i < grid.length; i++) {
                StringBuilder line = new StringBuilder();
                // grid.length bounds both indices, so the grid must be square, as the 13x13 boards
                // are; the "$" is removed so that revealed and hidden letters read alike.
                for (int j = 0; j < grid.length; j++)
                    line.append((across == 0 ? grid[i][j] : grid[j][i]).replace("$", ""));
                // Splitting on runs of "*" gives the letter runs, so a row "**ΓΑΡΟ*" yields "" and
                // "ΓΑΡΟ"; runs of one letter, such as a down word's cell in a row, are dropped.
                for (String run : line.toString().split("\\*+"))
                    if (run.length() > 1)
                        words.add(run);
            }
        }
        return words;
    }

    /**
     * Counts the letter cells still hidden, meaning neither "*" nor marked with "$"; a hint bought
     * with the wand lowers the count by one.
     */
    static int hiddenCells(String[][] grid) {
        int hidden = 0;
        for (String[] row : grid)
            for (String cell : row)
                if (!cell.equals("*") && !cell.contains("$"))
                    hidden++;
        return hidden;
    }

    static String[][] copy(String[][] grid) {
        // Clones each row, so the copy keeps the cells as they were even when the game later
        // replaces cells in its own rows.
        String[][] copy = new String[grid.length][];
        for (int r = 0; r < grid.length; r++)
            copy[r] = grid[r].clone();
        return copy;
    }

    /** Starts a level the way the menu and the summary do, and lets it lay out. */
    static GameView level(int levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("LEVEL_ID", levelId);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs the work posted during setup; a non-empty tiles list is taken as the sign that
        // layout has happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.gameView.tiles.isEmpty());
        return activity.gameView;
    }

    static void assertSummary(Activity from, int levelId, int extraWords) {
        // The level must be finishing and have started InterActivity; EXTRA_WORDS defaults to -1
        // here, so a missing extra never matches a real count.
        assertTrue(from.isFinishing());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(levelId, next.getIntExtra("LEVEL_ID", 0));
        assertEquals(extraWords, next.getIntExtra("EXTRA_WORDS", -1));
    }

    /** A grid word is revealed, a dictionary word is an extra, a wrong word changes nothing; a new start restores it all. */
    @Test
    public void swipeRevealsWordsAndProgressIsRestored() {
        GameView game = level(1);
        assertEquals(Arrays.asList("ΑΓΟΡΙ", "ΑΡΓΟΙ", "ΓΑΡΟ", "ΡΟΓΑ"), gridWords(game.letterGrid));
        swipe(game, game.tiles, "ΓΑΡΟ");
        // ΓΑΡΟ runs down column 2 from row 3 to row 6, so each of those four cells now starts with
        // "$".
        for (int r = 3; r <= 6; r++)
            assertTrue(game.letterGrid[r][2].startsWith("$"));
        // The board is saved at once in crossString, where a revealed cell appears as "$Ρ~".
        assertTrue(prefs.getString("crossString", "").contains("$Ρ~"));

        swipe(game, game.tiles, "ΑΓΡΟ");
        assertEquals(Arrays.asList("ΑΓΡΟ"), game.extraWords);
        assertEquals("ΑΓΡΟ~", prefs.getString("extrasString", ""));

        // A snapshot taken before a swipe that is neither a grid word nor an extra, so the board
        // can be compared cell by cell afterwards.
        String[][] before = copy(game.letterGrid);
        swipe(game, game.tiles, "ΙΟΡΓΑ");
        assertArrayEquals(before, game.letterGrid);
        assertEquals(1, game.extraWords.size());

        // A second launch of level 1 reads crossString and extrasString back, so its board and its
        // extra list match what the first launch left.
        GameView again = level(1);
        assertArrayEquals(before, again.letterGrid);
        assertEquals(Arrays.asList("ΑΓΡΟ"), again.extraWords);
    }

    /** Level 1 opens the how-to; shuffle, a hint bought for coins, the extra-words dialog and its rules. */
    @Test
    public void howToShuffleHintAndExtraWords() {
        GameView game = level(1);
        Dialog howTo = ShadowDialog.getLatestDialog();
        assertTrue(howTo.isShowing());
        howTo.findViewById(R.id.buttonOk).performClick();

        // Each tile's label is joined with its rotation, so a shuffle that only turns the tiles
        // also counts as a change.
        String order = "";
        for (RectButton tile : game.tiles)
            order += tile.label + tile.rotation;
        tap(game, game.shuffleButton);
        String shuffled = "";
        for (RectButton tile : game.tiles)
            shuffled += tile.label + tile.rotation;
        assertNotEquals(order, shuffled);

        int hidden = hiddenCells(game.letterGrid);
        tap(game, game.wandButton);
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint costs 10 coins; after OK, one hidden cell is revealed and the coins fall from
        // 50 to 40.
        assertEquals("-10", ((TextView) hint.findViewById(R.id.textview3)).getText().toString());
        hint.findViewById(R.id.buttonOk).performClick();
        assertEquals(hidden - 1, hiddenCells(game.letterGrid));
        assertEquals(40, prefs.getInt("coins1", 0));
        idleFor(200);

        swipe(game, game.tiles, "ΑΓΙΟ");
        tap(game, game.extraWordsButton);
        Dialog extras = ShadowDialog.getLatestDialog();
        assertNotSame(hint, extras);
        assertEquals("ΑΓΙΟ\n", ((TextView) extras.findViewById(R.id.textview2)).getText().toString());
        extras.findViewById(R.id.buttonRules).performClick();
        assertEquals(View.VISIBLE, extras.findViewById(R.id.textview3).getVisibility());
        assertEquals(View.VISIBLE, extras.findViewById(R.id.textview4).getVisibility());
    }

    /** With too few coins the hint's OK is hidden and the minutes to the next reward are shown. */
    @Test
    public void hintShortOfCoinsShowsMinutesToReward() {
        // 5 coins is below the hint's price of 10, and a timestamp 600 s ago leaves 3600 - 600 =
        // 3000 s, which is the 50 minutes in the message.
        prefs.edit().putInt("coins1", 5)
                .putLong("timestamp1", SystemClock.elapsedRealtime() / 1000 - 600).commit();
        GameView game = level(2);
        // Level 2 opens no how-to, so the next dialog can only be the hint's.
        assertNull(ShadowDialog.getLatestDialog());
        tap(game, game.wandButton);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, hint.findViewById(R.id.buttonOk).getVisibility());
        assertEquals("δεν έχετε αρκετά νομίσματα\nεπόμενη ανταμοιβή σε 50 λεπτά",
                ((TextView) hint.findViewById(R.id.textview2)).getText().toString());
    }

    /** Issue 8: Back on level 1's how-to dialog must not leave the hint button dead. */
    @Test
    public void backOnHowToKeepsHintWorking() {
        GameView game = level(1);
        Dialog howTo = ShadowDialog.getLatestDialog();
        howTo.onBackPressed();
        // Back may or may not close the how-to; OK closes it if it is still up, and the hint must
        // open either way.
        if (howTo.isShowing())
            howTo.findViewById(R.id.buttonOk).performClick();
        tap(game, game.wandButton);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotSame(howTo, hint);
        assertTrue(hint.isShowing());
    }

    /** Solving every word ends the level; after 4 s the summary opens, for levels above 5 through the interstitial. */
    @Test
    public void solvedLevelOpensSummary() {
        GameView game = level(1);
        for (String word : gridWords(game.letterGrid))
            swipe(game, game.tiles, word);
        assertTrue(game.solved);
        Dialog howTo = ShadowDialog.getLatestDialog();
        // Back on a solved level opens no quit dialog, so the latest dialog is still the how-to.
        game.activity.onBackPressed();
        assertSame(howTo, ShadowDialog.getLatestDialog());
        idleFor(4000);
        assertSummary(game.activity, 1, 0);
        // Leaving a solved level clears the saved board to an empty string.
        assertEquals("", prefs.getString("crossString", null));

        // With npaMode 0, level 6 loads an interstitial.
        AppUtils.npaMode = 0;
        game = level(6);
        assertNotNull(game.interstitialAd);
        for (String word : gridWords(game.letterGrid))
            swipe(game, game.tiles, word);
        // At 3.9 s the level is still open; by 4 s the interstitial is gone and the summary has
        // started.
        idleFor(3900);
        assertFalse(game.activity.isFinishing());
        idleFor(100);
        assertNull(game.interstitialAd);
        assertSummary(game.activity, 6, 0);
    }

    /** Data: a 13x13 level above 1000 and level 1900 open and are solved by swiping their words. */
    @Test
    public void largeLevelsAreSolvedBySwiping() {
        for (int levelId : new int[] {1001, 1900}) {
            GameView game = level(levelId);
            assertEquals(13, game.letterGrid.length);
            for (String word : gridWords(game.letterGrid))
                swipe(game, game.tiles, word);
            assertTrue(game.isSolved());
            assertTrue(game.solved);
        }
    }

    /** Back on a level asks first; Cancel keeps playing, OK closes the level. */
    @Test
    public void backOnLevelAsksBeforeQuitting() {
        GameView game = level(2);
        game.activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("ΔΙΑΚΟΠΗ", ((TextView) quit.findViewById(R.id.textview1)).getText().toString());
        // Cancel closes the dialog and leaves the level running; a second Back followed by OK
        // finishes it.
        quit.findViewById(R.id.buttonCancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(game.activity.isFinishing());
        game.activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(game.activity.isFinishing());
    }
}
