/*
 * Settings fragment that loads the preferences XML and attaches click handlers to two entries that
 * only write flags to default preferences. "reload_consentForm" sets "showPrivacyOptionsForm1" to
 * true. "reset_Language" sets "game_variant" to "reset", which makes InitActivity stay on its
 * chooser on the next launch instead of routing automatically.
 */
package com.beltatix.lexomageia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsFragment extends PreferenceFragment {

    Context context;
    String logTag = AppUtils.logTag;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        addPreferencesFromResource(R.xml.preferences);

        // The XML must define this key; otherwise findPreference returns null and the next line
        // throws.
        Preference reloadConsentFormPreference = findPreference("reload_consentForm");
        reloadConsentFormPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(logTag, "pressed reload_consentForm button!");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showPrivacyOptionsForm1", true);
                // commit() writes synchronously, so the flag is stored before the click returns.
                editor.commit();
                // Returning true marks the click as handled.
                return true;
            }
        });

        // Also requires the key to exist in the XML.
        Preference resetLanguagePreference = findPreference("reset_Language");
        resetLanguagePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(logTag, "pressed reset_Language button!");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("game_variant", "reset");
                // apply() saves in the background. Nothing here restarts the app, so the reset
                // takes effect on the next start.
                editor.apply();
                return true;
            }
        });
    }

}
