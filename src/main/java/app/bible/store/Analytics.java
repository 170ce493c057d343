package app.bible.store;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an analytics service, which is not rebuilt here: each event goes to the log.
 */
public final class Analytics {

    public static final Analytics INSTANCE = new Analytics();

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String name) {
        Log.i(TAG, "screen " + name);
    }
}
