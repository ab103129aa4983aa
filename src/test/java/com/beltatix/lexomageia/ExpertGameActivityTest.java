package com.beltatix.lexomageia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.CrosswordGenerator;
import app.data.FileStorage;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.TextBounds.class)
public class ExpertGameActivityTest {

    /** Reads a field the test can't reach by name (private, or in the esp package). */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits, idling the main looper, until the worker thread has built the board. */
    private static void awaitBoard(View board, String readyFlag) throws Exception {
        for (int i = 0; i < 400 && !(Boolean) field(board, readyFlag); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue((Boolean) field(board, readyFlag));
    }

    private static <T extends Activity> T start(Class<T> type, String extra, int levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(extra, levelId).putExtra("NUM_OF_LETTERS", 5);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Records the bitmaps a view draws. */
    private static class BitmapSpy extends Canvas {
        final List<Bitmap> drawn = new ArrayList<>();

        BitmapSpy() {
            super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }

        boolean drew(Object bitmap) {
            for (Bitmap b : drawn)
                if (b == bitmap)
                    return true;
            return false;
        }
    }

    /** An expert board from w1 is solved by swiping its words; its key word is in useda.inf; the summary gets EXPERT_GAME. */
    @Test
    public void expertLevelIsSolvedBySwiping() throws Exception {
        AppUtils.npaMode = -1;
        ExpertGameView game = start(ExpertGameActivity.class, "LEVEL_ID", 10001).expertGameView;
        awaitBoard(game, "layoutReady");
        for (String word : GameActivityTest.gridWords(game.letterGrid))
            GameActivityTest.swipe(game, game.letterSlots, word);
        assertTrue(game.solved);

        List<String> history = FileStorage.readLines(RuntimeEnvironment.getApplication());
        char[] key = history.get(history.size() - 1).toCharArray();
        String wheel = "";
        for (RectButton slot : game.letterSlots)
            wheel += slot.label;
        char[] letters = wheel.toCharArray();
        Arrays.sort(key);
        Arrays.sort(letters);
        assertEquals(new String(key), new String(letters));

        GameActivityTest.idleFor(4000);
        Intent next = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(InterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10001, next.getIntExtra("LEVEL_ID", 0));
        assertTrue(next.getBooleanExtra("EXPERT_GAME", false));
    }

    /** Puzzle mode (LEVEL_ID -1000) has no expert view; a rotation, which the screen handles itself, keeps it up. */
    @Test
    public void puzzleModeRotates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertGameActivity.class).putExtra("LEVEL_ID", -1000);
        ActivityController<ExpertGameActivity> controller = Robolectric.buildActivity(ExpertGameActivity.class, intent).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertNotNull(controller.get().puzzleView);
    }

    /** Issue 8: above level 775 the expert and the Spanish boards draw the no-three-letter icon. */
    @Test
    public void noThreeIconIsDrawn() throws Exception {
        ExpertGameView expert = start(ExpertGameActivity.class, "LEVEL_ID", 10001).expertGameView;
        awaitBoard(expert, "layoutReady");
        BitmapSpy canvas = new BitmapSpy();
        expert.draw(canvas);
        assertTrue(canvas.drew(expert.noThreeBitmap));

        Object spanish = field(start(com.beltatix.lexomageia.esp.GameActivity.class, "NEXT_LEVEL_ID", 776), "board");
        awaitBoard((View) spanish, "boardReady");
        canvas = new BitmapSpy();
        ((View) spanish).draw(canvas);
        assertTrue(canvas.drew(field(spanish, "noThreeBadge")));
    }

    /** Rule: CrosswordGenerator needs 10 words; it keeps the first three, each word crosses the board once on an equal letter, none touch side by side, and the board is centred; the caller's list stays as given, and a word longer than the board gives no board. */
    @Test
    public void crosswordGeneratorRules() {
        String[] line = "ΠΑΡΑΘΥΡΟ,ΠΡΟΘΥΡΑ,ΠΑΡΟΡΑ,ΡΥΠΑΡΟ,ΑΡΘΡΟ,ΠΥΡΡΟ,ΑΡΠΑ,ΑΥΡΑ,ΘΥΡΑ,ΠΟΥΑ,ΠΥΡΟ,ΡΥΠΟ".split(",");
        assertNull(new CrosswordGenerator().generate(Arrays.copyOf(line, 9), 10000));

        char[][] board = new CrosswordGenerator().generate(line, 10000);
        assertNotNull(board);
        String[][] grid = new String[13][13];
        int letters = 0, top = 13, bottom = 0, left = 13, right = 0;
        for (int r = 0; r < 13; r++) {
            for (int c = 0; c < 13; c++) {
                grid[r][c] = String.valueOf(board[r][c]);
                if (board[r][c] != '*') {
                    letters++;
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                    left = Math.min(left, c);
                    right = Math.max(right, c);
                }
            }
        }
        List<String> words = GameActivityTest.gridWords(grid);
        assertTrue(Arrays.asList(line).containsAll(words));
        assertTrue(words.containsAll(Arrays.asList(line).subList(0, 3)));
        int length = 0;
        for (String word : words)
            length += word.length();
        assertEquals(length - (words.size() - 1), letters);
        assertTrue(Math.abs(top - (12 - bottom)) <= 1 && Math.abs(left - (12 - right)) <= 1);

        String[] many = new String[60];
        for (int i = 0; i < many.length; i++)
            many[i] = line[i % line.length];
        String[] given = many.clone();
        // Three calls: a drop of the last word alone shifts nothing, and that may be drawn once.
        for (int i = 0; i < 3; i++)
            new CrosswordGenerator().generate(many, 0);
        assertArrayEquals(given, many);
        String[] tooLong = line.clone();
        tooLong[0] = "ΠΑΡΑΘΥΡΟΦΥΛΛΑΚΑΣ";
        assertNull(new CrosswordGenerator().generate(tooLong, 10000));
    }
}
