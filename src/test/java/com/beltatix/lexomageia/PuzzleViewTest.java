/*
 * Drives the daily quiz end to end under Robolectric. It opens the game activity with the quiz
 * level id and works out today's answer from the decrypted word table. It then swipes a wrong word
 * and then the right one. Finally it checks the stored solve date, that the activity closes, and
 * that the menu button is hidden.
 */
package com.beltatix.lexomageia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.data.AssetDecryptor;
import app.data.CsvReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.TextBounds.class)
public class PuzzleViewTest {

    /** The daily quiz refuses a wrong word; the right one stores today, closes the quiz and hides the menu's button. */
    @Test
    public void dailyQuizIsSolvedOncePerDay() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("score1", 150).commit();
        // With this level id the activity builds a puzzle view and no game view, as the asserts
        // below check.
        Intent intent = new Intent(app, GameActivity.class).putExtra("LEVEL_ID", -1000);
        GameActivity quiz = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Idles the main looper so that work posted during setup runs before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(quiz.gameView);
        PuzzleView view = quiz.puzzleView;
        String today = AppUtils.getTodayDate();
        // The answer is computed the same way the view picks it, from the decrypted rows and
        // today's date, so the test follows whatever word today yields.
        String answer = PuzzleView.pickWord(
                new CsvReader(AssetDecryptor.openDecryptedResource(app, R.raw.e1)).readRows(), today);

        // Dropping the first letter gives a wrong word, so the typed word is cleared and no solve
        // date is stored.
        GameActivityTest.swipe(view, view.tiles, answer.substring(1));
        assertEquals("", view.typedWord);
        assertFalse(prefs.contains("dailyquizLastSolvedDate"));

        GameActivityTest.swipe(view, view.tiles, answer);
        assertEquals(today, prefs.getString("dailyquizLastSolvedDate", ""));
        assertTrue(view.transitioning);
        // While the view is transitioning, Back opens no new dialog; after one second of idle time
        // the activity finishes.
        Dialog before = ShadowDialog.getLatestDialog();
        quiz.onBackPressed();
        assertSame(before, ShadowDialog.getLatestDialog());
        GameActivityTest.idleFor(1000);
        assertTrue(quiz.isFinishing());

        // A menu built after the solve does not show the daily quiz button.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertNotEquals(View.VISIBLE, menu.findViewById(R.id.buttonDailyQuiz).getVisibility());
    }
}
