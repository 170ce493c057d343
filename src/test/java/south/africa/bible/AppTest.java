package south.africa.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import south.africa.bible.cgkeiouqkj.EffectDecisio;

/**
 * Base of the tests: each starts as a fresh install (no database file, no singletons, no
 * preferences) and reaches the screens through the app's own launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        closeDatabase();
        for (String name : new String[]{"bible.db", "bible.db-wal", "bible.db-shm", "bible.db-journal"}) {
            new File("data/data/south.africa.bible/databases/" + name).delete();
        }
        AppState.databaseReady = false;
        AppState.exitPressCount = 0;
        AppState.lastOrientation = 0;
        AppState.openedFromDaily = false;
        AppState.blessAttempts = 0;
    }

    @After
    public void closeDatabase() throws Exception {
        Field db = BibleDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        BibleDatabase old = (BibleDatabase) db.get(null);
        if (old != null) old.close();
        db.set(null, null);
        Field provider = EffectDecisio.class.getDeclaredField("instance");
        provider.setAccessible(true);
        provider.set(null, null);
    }

    /** Launches the app as a returning user (past the first launch's intro); returns home. */
    protected HomeActivity launchHome() throws Exception {
        AppConfig.INSTANCE.setFirstLaunch(app, false);
        return (HomeActivity) StartApp.follow(app);
    }

    /** The database as the launcher prepares it. */
    protected BibleDatabase readyDatabase() {
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.prepareDatabase();
        for (int i = 0; i < 100 && !AppState.databaseReady; i++) idle(50);
        database.openDatabase();
        return database;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this app that was started (system requests are skipped). */
    protected <T extends Activity> Class<?> nextScreenClass() throws Exception {
        android.content.Intent next = StartApp.nextScreen(app);
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
