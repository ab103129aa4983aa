/*
 * Robolectric tests of the Greek main menu and the screens it starts: normal and expert levels,
 * the daily quiz, settings, the language reset, the bonus reward, saved-game sync and the exit
 * prompt. menu builds and sets up a fresh MainActivity, and pause().resume() makes it refresh its
 * buttons after a test changes the preferences. The static AppUtils.npaMode and the default
 * preferences are state the tests set before the menu reads them. Sync runs through sign-in on
 * request code 9001, then the saved-games picker on 9004.
 */
package com.beltatix.lexomageia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Each call builds and sets up a new menu; the controller lets a test pause and resume it.
     */
    private static ActivityController<MainActivity> menu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, which SystemClock.elapsedRealtime follows under
        // Robolectric, so an hour can pass at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View dialogButton(int id) {
        // Looks in the most recently shown dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void assertStarted(Activity from, Class<?> type, int levelId) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(levelId, next.getIntExtra("LEVEL_ID", 0));
    }

    /** The consent flow enables Start and sets up ads; the language button is hidden only for el. */
    @Test
    public void consentEnablesStartAndAds() {
        RuntimeEnvironment.setQualifiers("el");
        MainActivity menu = menu().get();
        assertTrue(menu.findViewById(R.id.button1).isEnabled());
        assertEquals(0, AppUtils.npaMode);
        assertEquals(View.GONE, menu.findViewById(R.id.button3).getVisibility());

        RuntimeEnvironment.setQualifiers("en");
        menu = menu().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button3).getVisibility());
    }

    /** Start opens level score1 + 1, and expert level lastSolvedExpertLevel + 1 from 1900. */
    @Test
    public void startOpensNextLevel() {
        prefs.edit().putInt("score1", 41).commit();
        MainActivity menu = menu().get();
        menu.findViewById(R.id.button1).performClick();
        assertStarted(menu, GameActivity.class, 42);

        // From score1 1900, Start leaves the normal levels and opens lastSolvedExpertLevel + 1,
        // here 10006.
        prefs.edit().putInt("score1", 1900).putInt("lastSolvedExpertLevel", 10005).commit();
        menu.findViewById(R.id.button1).performClick();
        assertStarted(menu, ExpertGameActivity.class, 10006);
    }

    /** The daily quiz button shows from score 100 once a day and opens level -1000. */
    @Test
    public void dailyQuizButton() {
        prefs.edit().putInt("score1", 100).commit();
        ActivityController<MainActivity> controller = menu();
        View quiz = controller.get().findViewById(R.id.buttonDailyQuiz);
        assertEquals(View.VISIBLE, quiz.getVisibility());
        quiz.performClick();
        assertStarted(controller.get(), GameActivity.class, -1000);

        // Marking today's quiz as solved hides the button on resume, and so does dropping score1
        // to 99, below the 100 it needs.
        prefs.edit().putString("dailyquizLastSolvedDate", AppUtils.getTodayDate()).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, quiz.getVisibility());
        prefs.edit().remove("dailyquizLastSolvedDate").putInt("score1", 99).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, quiz.getVisibility());
    }

    private static void clickPreference(SettingsFragment fragment, String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicks by position with no view, once for each item whose key matches.
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Settings open the preferences (titles in Greek); reload_consentForm makes the next menu start run the privacy options. */
    @Test
    @Config(qualifiers = "el")
    public void settingsReloadConsentAndResetLanguage() {
        MainActivity menu = menu().get();
        menu.findViewById(R.id.button2).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());
        PrefActivity pref = Robolectric.buildActivity(PrefActivity.class, settings).setup().get();
        SettingsFragment fragment = (SettingsFragment) pref.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("Ήχος", fragment.findPreference("sound_enabled").getTitle().toString());

        clickPreference(fragment, "reload_consentForm");
        // reload_consentForm sets showPrivacyOptionsForm1, and reset_Language writes "reset" as
        // game_variant.
        assertTrue(prefs.getBoolean("showPrivacyOptionsForm1", false));
        clickPreference(fragment, "reset_Language");
        assertEquals("reset", prefs.getString("game_variant", null));

        menu = menu().get();
        // The new menu starts with Start disabled while the privacy options run; within 1 s the
        // flag is cleared and Start is enabled.
        assertFalse(menu.findViewById(R.id.button1).isEnabled());
        idleFor(1000);
        assertFalse(prefs.getBoolean("showPrivacyOptionsForm1", true));
        assertTrue(menu.findViewById(R.id.button1).isEnabled());
    }

    /** The language button resets the variant and goes back to InitActivity. */
    @Test
    public void languageButtonResetsVariant() {
        prefs.edit().putString("game_variant", "el").commit();
        MainActivity menu = menu().get();
        menu.findViewById(R.id.button3).performClick();
        assertEquals("reset", prefs.getString("game_variant", null));
        assertEquals(InitActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }

    /** After an hour the bonus offers the rating (+50 once), then the rewarded video (+15, timestamp1). */
    @Test
    public void bonusRatingThenRewardedVideo() {
        // An hour and a second pass first, so the reward time has been reached when the menu
        // starts.
        idleFor(3601_000);
        ActivityController<MainActivity> controller = menu();
        MainActivity menu = controller.get();
        View bonus = menu.findViewById(R.id.bonusButton);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertTrue(bonus.isEnabled());

        bonus.performClick();
        idleFor(100);
        // The first bonus offers the rating: OK opens the store link as ACTION_VIEW, the coins
        // reach 100 and rate_enabled turns false.
        dialogButton(R.id.buttonOk).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beltatix.lexomageia", store.getDataString());
        assertEquals(100, prefs.getInt("coins1", 0));
        assertFalse(prefs.getBoolean("rate_enabled", true));

        // After a resume the bonus is the rewarded video. Its OK adds 15 coins, to 115, stores the
        // current time in seconds as timestamp1 and hides the button.
        controller.pause().resume();
        assertTrue(bonus.isEnabled());
        bonus.performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, dialogButton(R.id.buttonOk).getVisibility());
        dialogButton(R.id.buttonOk).performClick();
        assertEquals(115, prefs.getInt("coins1", 0));
        assertEquals(SystemClock.elapsedRealtime() / 1000, prefs.getLong("timestamp1", 0));
        assertEquals(View.INVISIBLE, bonus.getVisibility());
    }

    /** Signs in through the sync dialog and returns the saved-games picker's intent. */
    private static Intent signInToPicker(MainActivity menu) {
        // Opens the sync dialog and confirms it, which starts sign-in with request code 9001.
        menu.findViewById(R.id.button4).performClick();
        dialogButton(R.id.buttonOk).performClick();
        IntentForResult signIn = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // Sign-in returns RESULT_OK with an account extra, after which the menu starts the picker
        // with code 9004.
        shadowOf(menu).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", "player"));
        IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(9004, picker.requestCode);
        return picker.intent;
    }

    /** Sync saves a new game with its score and coins, and a device further behind loads it; a failed open saves nothing and says so. */
    @Test
    public void syncSavesAndLoads() {
        prefs.edit().putInt("score1", 300).putInt("lastSolvedExpertLevel", 10003).putInt("coins1", 77).commit();
        MainActivity menu = menu().get();
        Intent picker = signInToPicker(menu);
        // Choosing "new" in the picker saves the game and shows the saved toast.
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        assertEquals("το παιχνίδι αποθηκεύτηκε!", ShadowToast.getTextOfLatestToast());

        // A device with score1 10 is behind the saved 300, so picking the one save loads its
        // score, expert level and coins.
        prefs.edit().clear().putInt("score1", 10).commit();
        menu = menu().get();
        picker = signInToPicker(menu);
        ArrayList<SnapshotMetadata> saves = picker.getParcelableArrayListExtra("snapshots");
        assertEquals(1, saves.size());
        shadowOf(menu).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, saves.get(0)));
        assertEquals(300, prefs.getInt("score1", 0));
        assertEquals(10003, prefs.getInt("lastSolvedExpertLevel", 0));
        assertEquals(77, prefs.getInt("coins1", 0));
        byte[] contents = Games.getSnapshotsClient(menu, null).open(saves.get(0)).getResult().getData().getSnapshotContents().readFully();
        // The save's contents hold the score and the coins as "300,77".
        assertEquals("300,77", new String(contents));

        // Saving to metadata that cannot be opened shows the failure toast.
        menu.saveSnapshot(new SnapshotMetadata("gone", "", 0, 0));
        assertEquals("παρουσιάστηκε κάποιο πρόβλημα και το παιχνίδι δεν αποθηκεύτηκε!", ShadowToast.getTextOfLatestToast());
    }

    /** Back on the menu asks first; the dialog's OK closes the menu. */
    @Test
    public void backAsksBeforeQuitting() {
        MainActivity menu = menu().get();
        // Back is sent as a key down and key up pair; the menu stays open until the dialog's OK.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isFinishing());
        dialogButton(R.id.buttonOk).performClick();
        assertTrue(menu.isFinishing());
    }

    /** Rule: validConsent needs purposes 1, 7, 9, 10 and vendor 754; continueAfterConsent enables Start. */
    @Test
    public void consentOutcomes() {
        MainActivity menu = menu().get();
        // 754 zeros and then a 1, so the 1 sits at index 754, where validConsent looks for it.
        String vendor = "0".repeat(754) + "1";
        prefs.edit().putString("IABTCF_PurposeLegitimateInterests", "111111111")
                .putString("IABTCF_VendorLegitimateInterests", vendor).commit();
        // Nine purpose digits fail because purpose 10 needs a tenth, and ten digits pass. Dropping
        // one vendor digit moves the 1 to index 753 and fails. A 0 at index 6, purpose 7, also
        // fails.
        assertFalse(menu.validConsent());
        prefs.edit().putString("IABTCF_PurposeLegitimateInterests", "1111111111").commit();
        assertTrue(menu.validConsent());
        prefs.edit().putString("IABTCF_VendorLegitimateInterests", vendor.substring(1)).commit();
        assertFalse(menu.validConsent());
        prefs.edit().putString("IABTCF_PurposeLegitimateInterests", "1111110111")
                .putString("IABTCF_VendorLegitimateInterests", vendor).commit();
        assertFalse(menu.validConsent());

        View start = menu.findViewById(R.id.button1);
        // Start is disabled first, so each outcome, failed or not, has to enable it again.
        for (boolean failed : new boolean[] {true, false}) {
            start.setEnabled(false);
            menu.continueAfterConsent(failed);
            assertTrue(start.isEnabled());
        }
    }

    /** Rule: loadRewardedAd's guards, in order, set the bonus button's state. */
    @Test
    public void rewardButtonGuards() {
        idleFor(3601_000);
        ActivityController<MainActivity> controller = menu();
        View bonus = controller.get().findViewById(R.id.bonusButton);

        // Each pass changes one guard and then resumes. npaMode -1 hides the button, then
        // reward_enabled false, then a timestamp1 of now. Once timestamp1 is removed, the button
        // shows enabled.
        AppUtils.npaMode = -1;
        controller.pause().resume();
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        AppUtils.npaMode = 0;
        prefs.edit().putBoolean("reward_enabled", false).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        prefs.edit().putBoolean("reward_enabled", true).putLong("timestamp1", SystemClock.elapsedRealtime() / 1000).commit();
        controller.pause().resume();
        assertEquals(View.INVISIBLE, bonus.getVisibility());
        prefs.edit().remove("timestamp1").commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertTrue(bonus.isEnabled());
    }

    /** Rule: the reward comes after an hour; minutes left are rounded, the last is 1; a time ahead counts from boot. */
    @Test
    public void rewardTime() {
        idleFor(3601_000);
        MainActivity menu = menu().get();
        long now = SystemClock.elapsedRealtime() / 1000;
        long[] stored = {now - 3601, now - 1000, now - 3570, now + 100};
        boolean[] reached = {true, false, false, true};
        // now - 1000 leaves 2600 s, 43.3 min, rounded to 43. now - 3570 leaves 30 s, counted as
        // the last minute, 1. now + 100 is ahead, so the time counts as reached with 0 left.
        int[] minutes = {0, 43, 1, 0};
        for (int i = 0; i < stored.length; i++) {
            prefs.edit().putLong("timestamp1", stored[i]).commit();
            assertEquals(reached[i], menu.isRewardTimeReached());
            assertEquals(minutes[i], AppUtils.getRewardMinutesLeft(menu));
        }
    }

    private void pick(MainActivity menu, String description, long score, long coins) {
        // Feeds a picked snapshot straight into onActivityResult with the picker's code 9004,
        // carrying the score and coins in its metadata.
        menu.onActivityResult(9004, Activity.RESULT_OK, new Intent().putExtra(
                SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("s", description, score, coins)));
    }

    /** Rule: only a Greek snapshot ahead in score or expert level is loaded; the expert level comes from "|NNN]". */
    @Test
    public void snapshotLoadRule() {
        prefs.edit().putInt("score1", 300).putInt("lastSolvedExpertLevel", 10005).putInt("coins1", 40).commit();
        MainActivity menu = menu().get();
        // Against score 300 and expert level 10005, a save that is behind, one that is equal and
        // one with a non-Greek title far ahead are all ignored.
        pick(menu, "[ΛεξοΜαγεία #200|10002] x", 200, 99);
        pick(menu, "[ΛεξοΜαγεία #300|10005] x", 300, 99);
        pick(menu, "[AbraPalabra #900|10010] x", 900, 99);
        assertEquals(300, prefs.getInt("score1", 0));
        assertEquals(40, prefs.getInt("coins1", 0));

        // This save is behind in score but ahead in expert level, 10009 against 10005, so it loads
        // and even lowers score1 to 250.
        pick(menu, "[ΛεξοΜαγεία #250|10009] x", 250, 99);
        assertEquals(250, prefs.getInt("score1", 0));
        assertEquals(10009, prefs.getInt("lastSolvedExpertLevel", 0));
        assertEquals(99, prefs.getInt("coins1", 0));
    }
}
