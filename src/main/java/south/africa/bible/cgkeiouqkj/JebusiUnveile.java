/*
 * An IntentService that handles the toolbar button presses sent by CryingUncle. It logs the action
 * and stores it in preferences under "ExtraData", then chooses an activity. When the user is
 * subscribed or no ad should be shown, the action picks the activity directly. Otherwise every
 * action goes to SecretsThoug, which receives the action as an extra. The chosen activity is
 * started as a new task.
 */
package south.africa.bible.cgkeiouqkj;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;

import south.africa.bible.HomeActivity;
import south.africa.bible.verse.VerseImageActivity;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.siriodistri.RightSisters;
import south.africa.bible.siriodistri.SecretsThoug;

public class JebusiUnveile extends IntentService {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppConfig appConfig = AppConfig.INSTANCE;

    public JebusiUnveile() {
        // The name is given to the worker thread that IntentService uses to run onHandleIntent.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Stays null for any action not listed in the switch, so nothing is started for it.
        Intent intentToStart = null;

        String action = null;
        Context context = getApplicationContext();
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }
        // Written even when the intent is null, in which case a null action is stored.
        appConfig.getPreferences(context).edit().putString("ExtraData", action).apply();

        if (action != null) {
            // Only subscribed users, or users for whom no ad is due, get the direct activity; all
            // others go through SecretsThoug.
            if (appConfig.isSubscribed(context) || !appConfig.shouldShowAd(context)) {
                switch (action) {
                    case "Settings" :
                        intentToStart = new Intent(context, WrathPleased.class);
                        break;
                    case "Favorites" :
                        intentToStart = new Intent(context, RightSisters.class);
                        break;
                    case "Notes" :
                        intentToStart = new Intent(context, HeariMight.class);
                        break;
                    case "Remember" :
                        intentToStart = new Intent(context, VersesActivity.class);
                        break;
                    case "Daily" :
                        intentToStart = new Intent(context, VerseImageActivity.class);
                        // The saved list is read by position: 0 chapter count, 1 verse text, 2
                        // book id, 3 book name, 4 verse number, 5 chapter number, 7 background;
                        // index 6 is not read. A non-empty list needs at least eight entries, or
                        // get throws IndexOutOfBoundsException, and the numeric slots must parse
                        // as integers.
                        ArrayList<String> verseToShow = appConfig.getSavedList(context, "dailyVerse");
                        // With an empty list, VerseImageActivity is still started, just without
                        // any verse extras.
                        if (verseToShow.size() > 0) {
                            int chapQuant = Integer.parseInt(verseToShow.get(0));
                            String vText = verseToShow.get(1);
                            int bookID = Integer.parseInt(verseToShow.get(2));
                            String bName = verseToShow.get(3);
                            int vNumber = Integer.parseInt(verseToShow.get(4));
                            int cNumber = Integer.parseInt(verseToShow.get(5));
                            int imgBg = Integer.parseInt(verseToShow.get(7));

                            intentToStart.putExtra("ChapQuant", chapQuant);
                            intentToStart.putExtra("v_text", vText);
                            intentToStart.putExtra("b_name", bName);
                            intentToStart.putExtra("v_number", vNumber);
                            intentToStart.putExtra("c_number", cNumber);
                            intentToStart.putExtra("b_id", bookID);
                            intentToStart.putExtra("imgBg", imgBg);
                            intentToStart.putExtra("gavzIduet", "Daily");
                        }
                        break;
                    case "Random" :
                        // Random opens the same activity as Daily but adds no extras.
                        intentToStart = new Intent(context, VerseImageActivity.class);
                        break;
                    case "Bible" :
                        intentToStart = new Intent(context, HomeActivity.class);
                        break;
                    default :
                        break;
                }
            } else {
                intentToStart = new Intent(context, SecretsThoug.class);
                intentToStart.putExtra("Action", action);
            }

            if (intentToStart != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity; CLEAR_TOP reuses an existing instance of the
                // target that is already in the task.
                intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentToStart);
            }
        }
    }
}
