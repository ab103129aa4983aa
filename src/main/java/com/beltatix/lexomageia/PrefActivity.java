/*
 * Settings screen that replaces the activity's whole content area with a SettingsFragment.
 */
package com.beltatix.lexomageia;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the framework fragment manager, matching the framework PreferenceFragment that
        // SettingsFragment extends.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, new SettingsFragment());
        fragmentTransaction.commit();
    }

}
