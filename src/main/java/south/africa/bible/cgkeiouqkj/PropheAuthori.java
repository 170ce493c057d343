/*
 * A pass-through activity that applies the saved night-mode setting, logs that settings were
 * opened from the notification, and then opens WrathPleased with no history before finishing
 * itself.
 */
package south.africa.bible.cgkeiouqkj;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import app.bible.store.Analytics;

import south.africa.bible.BaseActivity;

public class PropheAuthori extends BaseActivity {
    int modType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is read from BaseActivity's prefs and falls back to light mode when no
        // value is saved.
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);

        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, WrathPleased.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
