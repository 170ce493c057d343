package south.africa.bible;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;

/**
 * The screens' base: the shared helpers under each name the screens use.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected Context appContext;
    protected SharedPreferences prefs;
    protected SharedPreferences preferences;
    protected SharedPreferences appPreferences;
    protected SharedPreferences sharedPreferences;
    protected AppConfig appConfig;
    protected AppConfig config;
    protected AppConfig utils;
    protected BibleDatabase database;
    protected BibleDatabase bibleDb;
    protected BibleDatabase bibleStore;
    protected BibleDatabase verseStore;
    protected Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = appContext = getApplicationContext();
        appConfig = config = utils = AppConfig.INSTANCE;
        prefs = preferences = appPreferences = sharedPreferences = appConfig.getPreferences(appContext);
        database = bibleDb = bibleStore = verseStore = BibleDatabase.getInstance(appContext);
        analytics = Analytics.INSTANCE;
        super.onCreate(savedInstanceState);
    }
}
