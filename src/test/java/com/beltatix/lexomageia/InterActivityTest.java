/*
 * Robolectric tests of the level summary screen. summary opens InterActivity with the LEVEL_ID,
 * EXTRA_WORDS and EXPERT_GAME extras that the game screens send. Its setup alone pays the coins
 * and raises score1 in the preferences. assertNext clicks OK and checks which screen and level
 * come next. coinAndNextLevelRules chains its launches, so each one's coins build on the totals
 * left by the one before.
 */
package com.beltatix.lexomageia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static InterActivity summary(int levelId, int extraWords, boolean expert) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterActivity.class)
                .putExtra("LEVEL_ID", levelId).putExtra("EXTRA_WORDS", extraWords)
                .putExtra("EXPERT_GAME", expert);
        return Robolectric.buildActivity(InterActivity.class, intent).setup().get();
    }

    private static String text(InterActivity summary, int id) {
        return ((TextView) summary.findViewById(id)).getText().toString();
    }

    /** Clicks OK and checks the activity and level it opens. */
    private static void assertNext(InterActivity summary, Class<?> type, int levelId) {
        summary.findViewById(R.id.buttonOk).performClick();
        assertTrue(summary.isFinishing());
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(levelId, next.getIntExtra("LEVEL_ID", 0));
    }

    /** A solved level pays coins, raises score1, shows section and percentage; Back asks; OK opens the next level. */
    @Test
    public void summaryPaysAndOpensNextLevel() {
        // From score 5, level 6 is new, so score becomes 6 and the coins go from 50 to 53, shown
        // as "+3", with 24% for the stage.
        prefs.edit().putInt("score1", 5).putInt("coins1", 50).commit();
        InterActivity summary = summary(6, 2, false);
        assertEquals(6, prefs.getInt("score1", 0));
        assertEquals(53, prefs.getInt("coins1", 0));
        assertEquals("ΑΓΡΟΣ-6", text(summary, R.id.textview1));
        assertEquals("+3", text(summary, R.id.textview3));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.sumLayout).getVisibility());
        assertEquals("ΑΡΧΑΡΙΟΣ", text(summary, R.id.textview4));
        assertEquals("24%", text(summary, R.id.textview5));

        summary.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
        assertFalse(summary.isFinishing());
        assertNext(summary, GameActivity.class, 7);
    }

    /** Rules: stage level and percentage, coins (+15 every 25th level, replays pay nothing), expert results, and the next level. */
    @Test
    public void coinAndNextLevelRules() {
        // Stage levels run in blocks of 25, so level 26 is stage level 1 and level 50 is stage
        // level 25; levels 6 and 10 give 24% and 40%, four percent per level.
        assertEquals(1, InterActivity.toStageLevel(26));
        assertEquals(25, InterActivity.toStageLevel(50));
        assertEquals(40, InterActivity.getProgressPercent(10));
        assertEquals(1, InterActivity.getProgressPercent(26));
        assertEquals(100, InterActivity.getProgressPercent(100));
        assertEquals(1, InterActivity.getProgressPercent(101));
        assertEquals(100, InterActivity.getProgressPercent(1900));

        prefs.edit().putInt("score1", 49).putInt("coins1", 0).commit();
        // Level 50 is new and a 25th level, so the coins go from 0 to 18.
        summary(50, 3, false);
        assertEquals(18, prefs.getInt("coins1", 0));

        // With score1 now at 50, level 40 is a replay: it pays no coins, leaves the score
        // unchanged and hides the coin line.
        InterActivity replay = summary(40, 3, false);
        assertEquals(18, prefs.getInt("coins1", 0));
        assertEquals(50, prefs.getInt("score1", 0));
        assertEquals(View.GONE, replay.findViewById(R.id.textview3).getVisibility());
        assertEquals("ΜΑΘΗΤΕΥΟΜΕΝΟΣ", text(replay, R.id.textview4));
        assertNext(replay, GameActivity.class, 41);

        prefs.edit().putInt("score1", 1899).putInt("lastSolvedExpertLevel", 10004).commit();
        // After level 1900 the next level is the expert level that follows lastSolvedExpertLevel,
        // here 10004 + 1.
        assertNext(summary(1900, 0, false), ExpertGameActivity.class, 10005);

        InterActivity expert = summary(10007, 4, true);
        assertEquals(10007, prefs.getInt("lastSolvedExpertLevel", 0));
        // New level 1900 was a 25th level and paid +15, and expert level 10007 with 4 extra words
        // pays +5, so 18 + 15 + 5 = 38.
        assertEquals(18 + 15 + 5, prefs.getInt("coins1", 0));
        // The expert title shows level 10007 as number 7.
        assertEquals("ΠΕΡΙΠΛΑΝΗΣΗ-7", text(expert, R.id.textview1));
        assertEquals("+5", text(expert, R.id.textview3));
        assertNext(expert, ExpertGameActivity.class, 10008);
    }
}
