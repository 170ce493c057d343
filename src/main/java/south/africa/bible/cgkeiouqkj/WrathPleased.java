/*
 * Shows the settings screen with an up arrow, placing SettingsFragment over the whole content
 * area.
 */
package south.africa.bible.cgkeiouqkj;

import android.os.Bundle;

import app.intro.permissions.SettingsFragment;

import south.africa.bible.BaseActivity;
import south.africa.bible.R;

/**
 * The settings screen: hosts SettingsFragment, which also handles the up button and the menu.
 */
public class WrathPleased extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
