/*
 * Every screen's shared handles (application context, preferences, config, database, analytics)
 * are filled in onCreate before the superclass call, so subclasses can use them right after their
 * own super.onCreate.
 */
package south.africa.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;

/**
 * The screens' base: the shared helpers that every screen uses.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected SharedPreferences prefs;
    protected AppConfig appConfig;
    protected BibleDatabase database;
    protected Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is the application context, not the activity, so it carries no activity theme; the
        // handles are set before super.onCreate so anything that call runs, such as restored
        // fragments, already finds them.
        context = getApplicationContext();
        appConfig = AppConfig.INSTANCE;
        prefs = appConfig.getPreferences(context);
        database = BibleDatabase.getInstance(context);
        analytics = Analytics.INSTANCE;
        super.onCreate(savedInstanceState);
    }
}
