/*
 * Shows the shared SettingsFragment as the whole screen. onCreate puts a new fragment in place of
 * the activity's root content view through the platform FragmentManager, then commits the
 * transaction.
 */
package com.beltatix.lexomageia.esp;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.beltatix.lexomageia.SettingsFragment;

public class PrefActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Display the fragment as the main content
        fragmentTransaction.replace(android.R.id.content, new SettingsFragment());
        fragmentTransaction.commit();
    }


}
