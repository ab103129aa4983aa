/*
 * Robolectric tests of the launcher screen's choice between the Greek and the Spanish menu. launch
 * starts InitActivity as the launcher would. launchWith clears the preferences, then writes
 * score1, an optional game_variant and a locale qualifier. It reports which menu class was
 * started, or null when the choice screen stayed up. The tests read only the next started intent
 * and the saved game_variant.
 */
package com.beltatix.lexomageia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static InitActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
        return Robolectric.buildActivity(InitActivity.class, intent).setup().get();
    }

    /** The menu class the launch opened, or null when it stayed on activity_init. */
    private String launchWith(String locale, String variant, int score) {
        // Clearing first keeps one case's variant or score from leaking into the next launch.
        prefs.edit().clear().putInt("score1", score).commit();
        if (variant != null) prefs.edit().putString("game_variant", variant).commit();
        RuntimeEnvironment.setQualifiers(locale);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** An unknown variant stays on activity_init; its two buttons start the Greek and the Spanish menu. */
    @Test
    public void unknownVariantOffersTheChoice() {
        RuntimeEnvironment.setQualifiers("en");
        InitActivity init = launch();
        assertNull(shadowOf(init).getNextStartedActivity());
        assertFalse(init.isFinishing());
        // The root view under the content frame holds the two choice buttons, the Greek one first
        // and the Spanish one second.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertEquals("el", prefs.getString("game_variant", null));
        assertTrue(init.isFinishing());

        // Without this clear, the saved "el" would send this launch straight to the Greek menu.
        prefs.edit().clear().commit();
        init = launch();
        buttons = (ViewGroup) ((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertEquals(com.beltatix.lexomageia.esp.MainActivity.class.getName(),
                shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertEquals("es", prefs.getString("game_variant", null));
    }

    /** Rule: the saved variant first, then a saved score, then the locale. */
    @Test
    public void variantChoice() {
        String greek = MainActivity.class.getName();
        String spanish = com.beltatix.lexomageia.esp.MainActivity.class.getName();
        // A saved "el" or "es" wins over both locale and score, and "reset" keeps the choice
        // screen even with a score. With no variant, a score of 5 means Greek even under an es
        // locale. At score 0 the locale decides, and en gets the choice screen.
        assertEquals(greek, launchWith("es", "el", 0));
        assertEquals(spanish, launchWith("el", "es", 5));
        assertNull(launchWith("el", "reset", 5));
        assertEquals(greek, launchWith("es", null, 5));
        assertEquals(greek, launchWith("el", null, 0));
        assertEquals(spanish, launchWith("es", null, 0));
        assertNull(launchWith("en", null, 0));
    }
}
