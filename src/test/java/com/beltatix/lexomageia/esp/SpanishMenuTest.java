/*
 * Checks the Spanish main menu under Robolectric: the round buttons and the level each starts, the
 * settings and quit flows, the rating and video bonus with its one-hour wait, and saving and
 * loading progress through the snapshots client. Tests seed the shared default preferences before
 * building the activity, then read back the esp-prefixed keys the menu writes. Sync flows go
 * through openPicker, which answers sign-in and returns the picker request so that a test can
 * reply with a new save or an existing one.
 */
package com.beltatix.lexomageia.esp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.beltatix.lexomageia.InitActivity;
import com.beltatix.lexomageia.R;
import com.beltatix.lexomageia.SettingsFragment;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpanishMenuTest {

    /**
     * Robolectric gives each test a fresh application, so these preferences start empty unless a
     * test seeds them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Matches the started intent's target component against the expected activity class by name.
     */
    private static void assertStarted(Class<?> type, Intent next) {
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /** Clicks a button of the latest dialog once its buttons show. */
    private static void clickDialog(int id) {
        // Idles 100 ms first because the dialog's buttons appear after a delay; bonusRating sees
        // the OK button still invisible right after the dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Sync, sign in as the host answers, and return the picker's intent with the saves. */
    private static ShadowActivity.IntentForResult openPicker(MainActivity menu) {
        menu.findViewById(R.id.button2).performClick();
        clickDialog(R.id.buttonOk);
        // The sign-in request is answered with RESULT_OK and an account extra; after that answer,
        // the next started request is the picker.
        ShadowActivity.IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", "player"));
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        // The picker must carry request code 9004; callers answer it through this same intent.
        assertEquals(9004, picker.requestCode);
        return picker;
    }

    private static void pick(MainActivity menu, SnapshotMetadata save) {
        ShadowActivity.IntentForResult picker = openPicker(menu);
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, save));
    }

    /** Consent enables the rounds and loads the banner; 5L..8L, settings (titles in Spanish), language and Back. */
    @Test
    @Config(qualifiers = "es")
    public void menuOpensRounds() {
        // The next level id is the stored round score plus one, or 1 when none is stored:
        // esp_score5=3 gives 4, esp_score7=10 gives 11, and 6 and 8 letters give 1.
        prefs.edit().putInt("esp_score5", 3).putInt("esp_score7", 10).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the menu loads the banner ad, seen as an onAdLoaded log under RewardTimer's
        // tag.
        assertTrue(ShadowLog.getLogsForTag(RewardTimer.TAG).stream().anyMatch(l -> l.msg.equals("onAdLoaded")));
        // Each row is {button id, letter count, expected next level id}.
        int[][] rounds = {{R.id.button5L, 5, 4}, {R.id.button6L, 6, 1}, {R.id.button7L, 7, 11}, {R.id.button8L, 8, 1}};
        for (int[] round : rounds) {
            View button = menu.findViewById(round[0]);
            assertTrue(button.isEnabled());
            button.performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertStarted(GameActivity.class, next);
            assertEquals(round[2], next.getIntExtra("NEXT_LEVEL_ID", 0));
            assertEquals(round[1], next.getIntExtra("NUM_OF_LETTERS", 0));
        }
        menu.findViewById(R.id.button4).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertStarted(PrefActivity.class, settings);
        PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, settings).setup().get();
        // The settings fragment sits in the content frame; with the es qualifier its titles come
        // from Spanish resources.
        SettingsFragment fragment = (SettingsFragment) pref.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Sonido", fragment.findPreference("sound_enabled").getTitle().toString());

        // Back asks before quitting; Cancel closes the dialog and leaves the menu running.
        menu.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.buttonCancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(menu.isFinishing());

        // The language button starts the start-up activity, sets the variant to reset and finishes
        // the menu.
        menu.findViewById(R.id.button3).performClick();
        assertStarted(InitActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("reset", prefs.getString("game_variant", ""));
        assertTrue(menu.isFinishing());
    }

    /** Rating: after the hour the bonus offers rating; OK opens the store, adds 50 esp coins once, then the video is offered. */
    @Test
    public void bonusRating() {
        // Moving the clock two hours ahead means the hour-long wait has passed when the menu is
        // set up, so the bonus button shows.
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        Button bonus = menu.findViewById(R.id.bonusButton);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertEquals("REGALO +50", bonus.getText().toString());
        bonus.performClick();
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk);
        // The OK button is still hidden right after the dialog opens; clickDialog waits for it to
        // appear.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        clickDialog(R.id.buttonOk);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beltatix.lexomageia", store.getDataString());
        // From empty preferences, rating leaves 100 in esp_coins1 and turns rating off. It writes
        // nothing under the unprefixed coins key.
        assertEquals(100, prefs.getInt("esp_coins1", 0));
        assertFalse(prefs.getBoolean("esp_rate_enabled", true));
        assertFalse(prefs.contains("coins1"));
        // Until the menu is paused and resumed, the button reads as loading. After resume it
        // offers the video bonus and is enabled.
        assertEquals("CARGANDO...", bonus.getText().toString());
        controller.pause().resume();
        assertEquals("BONIFICACI\u00D3N", bonus.getText().toString());
        assertTrue(bonus.isEnabled());
    }

    /** Video: 15 esp coins and esp_timestamp1; getMinutesUntilReward counts down the hour, then the button returns. */
    @Test
    public void bonusVideo() {
        // Rating is already off, so the bonus goes straight to the video: 20 seeded coins plus 15
        // give 35.
        prefs.edit().putBoolean("esp_rate_enabled", false).putInt("esp_coins1", 20).commit();
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        Button bonus = menu.findViewById(R.id.bonusButton);
        assertEquals("BONIFICACI\u00D3N", bonus.getText().toString());
        bonus.performClick();
        clickDialog(R.id.buttonOk);
        assertEquals(35, prefs.getInt("esp_coins1", 0));
        // The reward time is stored in whole seconds of elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() / 1000, prefs.getLong("esp_timestamp1", 0));
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        // Readings after the video are 60 at once, 43 after 1000 s, 1 after 3560 s and 0 after
        // 3620 s, so zero comes once more than an hour has passed.
        assertEquals(60, RewardTimer.getMinutesUntilReward(menu));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1000));
        assertEquals(43, RewardTimer.getMinutesUntilReward(menu));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2560));
        assertEquals(1, RewardTimer.getMinutesUntilReward(menu));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertEquals(0, RewardTimer.getMinutesUntilReward(menu));
        // After the wait, a pause and resume make the button visible and enabled again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertTrue(bonus.isEnabled());
    }

    /** Sign-in and picker; "new" saves an AbraPalabra snapshot with esp_score1 and esp_coins1, a failed open none; a save ahead of the device replaces them. */
    @Test
    public void syncSavesAndLoads() {
        // Seeded score 4 and coins 30 become the new save. Its description starts with the
        // bracketed game tag and #4, played time holds the score, progress holds the coins, and
        // the contents read "4,30".
        prefs.edit().putInt("esp_score1", 4).putInt("esp_coins1", 30).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = openPicker(menu);
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        assertEquals("\u00a1juego almacenado!", ShadowToast.getTextOfLatestToast());

        // Opening the picker again lists the single save just written.
        ArrayList<SnapshotMetadata> saves = openPicker(menu).intent.getParcelableArrayListExtra("snapshots");
        assertEquals(1, saves.size());
        assertTrue(saves.get(0).getDescription().startsWith("[AbraPalabra #4] "));
        assertEquals(4, saves.get(0).getPlayedTime());
        assertEquals(30, saves.get(0).getProgressValue());
        // Reads the stored save back through the snapshots client to check its bytes.
        byte[] contents = Games.getSnapshotsClient(menu, null).open(saves.get(0)).getResult().getData().getSnapshotContents().readFully();
        assertEquals("4,30", new String(contents));
        // Saving with the metadata "gone" is expected to fail and show the error toast instead of
        // the stored one.
        menu.saveSnapshot(new SnapshotMetadata("gone", "", 0, 0));
        assertEquals("\u00a1se ha producido un error y el juego no se almacen\u00f3!", ShadowToast.getTextOfLatestToast());

        // A save with score 9 is ahead of the device's 4, so its score and coins replace the local
        // ones and rating is turned off.
        pick(menu, new SnapshotMetadata("other", "[AbraPalabra #9] then", 9, 77));
        assertEquals("\u00a1juego sincronizado!", ShadowToast.getTextOfLatestToast());
        assertEquals(9, prefs.getInt("esp_score1", 0));
        assertEquals(77, prefs.getInt("esp_coins1", 0));
        assertFalse(prefs.getBoolean("esp_rate_enabled", true));
    }

    /** Load rule: a save not ahead of the device, or not an AbraPalabra one, changes nothing. */
    @Test
    public void snapshotLoadRule() {
        // The device score is 9. A save with score 9 is not ahead, so it is refused with a toast.
        // A save with 20 but without the game tag is ignored too. Score, coins and the rating flag
        // keep their values.
        prefs.edit().putInt("esp_score1", 9).putInt("esp_coins1", 30).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(menu, new SnapshotMetadata("same", "[AbraPalabra #9] then", 9, 77));
        assertEquals("juego no sincronizado porqu\u00e9 seleccionaste un acertijo inapropiado", ShadowToast.getTextOfLatestToast());
        pick(menu, new SnapshotMetadata("greek", "[#20] then", 20, 77));
        assertEquals(9, prefs.getInt("esp_score1", 0));
        assertEquals(30, prefs.getInt("esp_coins1", 0));
        assertTrue(prefs.getBoolean("esp_rate_enabled", true));
    }
}
