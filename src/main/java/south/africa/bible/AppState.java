package south.africa.bible;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * The application and the globals that the screens share.
 */
public class AppState extends Application {

    private static AppState instance;

    /** Set once the prepared database is open. */
    public static volatile boolean databaseReady;
    /** How often getRandomVerse has retried in a row. */
    public static int blessAttempts;
    /** Back presses in the reader since its exit dialog last closed. */
    public static int exitPressCount;
    /** The last orientation the reader saw; 0 before the first. */
    public static int lastOrientation;
    /** Chapters opened since a screen reset the count. */
    public static int launchCount;
    /** Whether the reader is in front. */
    public static boolean resumed;
    /** Which list screen is showing. */
    public static int screenMode;
    /** The text style ("zgreatlUnclea") that formatText applies. */
    public static String textMode = "DEFAULT";
    /** Whether the screen was reached from the daily verse. */
    public static boolean openedFromDaily;
    public static boolean admobAdsEnabled = true;
    public static boolean facebookAdsEnabled = true;

    /** The intro's action left for the next page. */
    private int pendingPermissionAction;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The screens' Facebook shares need the SDK started (its id and token are in the manifest).
        FacebookSdk.sdkInitialize(this);
    }

    public static AppState getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public int getPendingPermissionAction() {
        return pendingPermissionAction;
    }

    public void setPendingPermissionAction(int action) {
        pendingPermissionAction = action;
    }
}
