package app.bible.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared helpers: one method per job, used by every screen.
 */
public final class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    /** The store that every screen reads and writes. */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    // ---- section: core (start, window, text) ----

    // ---- section: reading (home, chapter grid, reader) ----

    // ---- section: verse actions (marks, share texts, lists) ----

    // ---- section: verse image and daily verse ----

    // ---- section: settings, toolbar, reminder, speech ----

    // ---- section: intro ----

    // ---- section: extras, prompts, ads ----
}
