package south.africa.bible;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Field;
import java.time.Duration;

import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import billing.BillingStandIn;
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
        AppState.launchCount = 0;
        // AppCompat keeps every activity that was never destroyed, and a night-mode change
        // recreates them all: start each test in day mode with none left from the last.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_NO);
        BillingStandIn.setPaidForTest(app.getString(R.string.jjzetPgvwn), false);
        BillingStandIn.setPaidForTest(app.getString(R.string.lxrokDistanc), false);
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
        for (int i = 0; i < 500 && !AppState.databaseReady; i++) {
            idle(50);
            if (!AppState.databaseReady) sleep(10); // prepared on a real background thread
        }
        database.openDatabase();
        return database;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits for loaders and filters, which run on real background threads. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue("timed out", done.getAsBoolean());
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
