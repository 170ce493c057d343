/*
 * Robolectric tests of the menus, launch-time prompts, ad removal and the ad fallback chain, each
 * starting from the fresh install AppTest sets up. They drive the real screens: launchHome runs
 * the launcher, and the helpers tap grid items and build whichever screen the last tap started.
 * Started intents, shown dialogs and "Analytics" log entries are read from Robolectric's shadows,
 * and counts taken before a step make sure only what that step added is checked. BillingStandIn
 * and the network state are set per test to pick the paid or offline paths.
 */
package south.africa.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bible.store.AppConfig;
import billing.BillingStandIn;
import south.africa.bible.siriodistri.ProducWaters;
import south.africa.bible.siriodistri.TownsInto;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.verse.VerseImageActivity;

/** Menu extras, launch prompts, remove ads and the ad chain. */
public class ExtrasTest extends AppTest {

    /**
     * The web banner's expected address, loaded after each network in CHAIN has failed.
     */
    private static final String BANNER = "http://127.0.0.1:8080/a/south.africa.bible.banner.html";
    /** Each network once, twice over (steps 1..6), before the web banner. */
    private static final List<String> CHAIN = Arrays.asList(
            "Facebook / Native", "Admob / Native", "Admob / Banner",
            "Facebook / Native", "Admob / Native", "Admob / Banner");

    /**
     * Each menu item's started intent is taken from the queue, so every check sees only that
     * click's intent.
     */
    @Test
    public void homeMenuOpensRateUsMoreAppsFeedbackAndShare() throws Exception {
        HomeActivity home = launchHome();

        shadowOf(home).clickMenuItem(R.id.menu_rateus);
        assertEquals("market://details?id=south.africa.bible", shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(home.getString(R.string.qzebedeeStrengt), shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        // Feedback and share start a chooser; the mail or text intent itself is the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(home.getString(R.string.zoutcomAjrs), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback: south.africa.bible", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(home).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=south.africa.bible"));

        // Store and video have no address in this build: hidden, and they open nothing.
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.menu_rateus).isVisible());
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_video).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_store);
        shadowOf(home).clickMenuItem(R.id.menu_video);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * freshInstall marks both products unpaid, so the first buy must end as unpaid.
     */
    @Test
    public void removeAdsScreenBuysThroughBillingThatAnswersUnpaid() throws Exception {
        HomeActivity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        ProducWaters screen = (ProducWaters) open(StartApp.nextScreen(app));
        TextView status = screen.findViewById(R.id.remove_ads_status);

        screen.findViewById(R.id.remove_ads_buy).performClick();
        idle();
        assertEquals(screen.getString(R.string.remove_ads_unpaid), status.getText().toString());
        assertFalse(ProducWaters.isPurchased(app));
        // A failed buy sets neither the purchase flag nor the subscription state.
        assertFalse(AppConfig.INSTANCE.isSubscribed(app));

        // Only billing's own paid answer (set by this test) removes the ads.
        BillingStandIn.setPaidForTest(screen.getString(R.string.jjzetPgvwn), true);
        screen.findViewById(R.id.remove_ads_buy).performClick();
        idle();
        // The second click reaches billing again and now gets the paid answer, which switches the
        // status and stores the flag.
        assertEquals(screen.getString(R.string.remove_ads_done), status.getText().toString());
        assertTrue(ProducWaters.isPurchased(app));
    }

    /**
     * The shadow below makes the subscription's product id "", and the ads item on home and on the
     * chapter grid then starts no screen.
     */
    @Test
    @Config(shadows = WithoutSubscriptionId.class)
    public void removeAdsItemDoesNothingWhileAProductIdIsEmpty() throws Exception {
        HomeActivity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        assertNull(shadowOf(app).getNextStartedActivity());

        TownsInto grid = openBook(home);
        shadowOf(grid).clickMenuItem(R.id.menu_ads);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each launchHome counts as a run, and each prompt is checked only in the dialogs shown since
     * the last count.
     */
    @Test
    public void homePromptsFollowTheLaunchCountUntilAnswered() throws Exception {
        // Run 1: no prompt; on API 33+ home asks for the notification permission.
        HomeActivity home = launchHome();
        // The first run shows no dialog at all.
        assertEquals(List.of(), dialogsAfter(0));
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // Granting the permission keeps home from asking again on the runs below.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        int shown = ShadowDialog.getShownDialogs().size();
        launchHome();                                   // run 2 (even): the toolbar prompt
        assertEquals(List.of(home.getString(R.string.rate_prompt_title)), dialogsAfter(shown));

        shown = ShadowDialog.getShownDialogs().size();
        launchHome();                                   // run 3 (listed): the store rating dialog
        assertEquals(List.of(home.getString(R.string.rate_play_title)), dialogsAfter(shown));
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining stores rateMeNow = 1 and opens no store page.
        assertEquals(1, prefs().getInt("rateMeNow", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        shown = ShadowDialog.getShownDialogs().size();
        launchHome();                                   // run 4: the toolbar prompt again
        assertEquals(List.of(home.getString(R.string.rate_prompt_title)), dialogsAfter(shown));
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the toolbar prompt stores rateMeTool = 1 and opens the store page.
        assertEquals(1, prefs().getInt("rateMeTool", 0));
        assertEquals("market://details?id=south.africa.bible", shadowOf(app).getNextStartedActivity().getDataString());

        shown = ShadowDialog.getShownDialogs().size();
        launchHome();                                   // run 5 (listed), but answered
        launchHome();                                   // run 6 (even), but answered
        // With both prompts answered, runs 5 and 6 show nothing, though numRun still counts every
        // run.
        assertEquals(List.of(), dialogsAfter(shown));
        assertEquals(6, prefs().getInt("numRun", 0));
    }

    /**
     * Run 2 is even, so the first grid opened asks for a store rating.
     */
    @Test
    public void chapterGridAsksOnEvenRunsThenPinsTheShortcutAndTheReaderAsksAtTheFifthChapter() throws Exception {
        launchHome();
        HomeActivity home = launchHome();               // run 2
        int shown = ShadowDialog.getShownDialogs().size();
        TownsInto grid = openBook(home);
        assertEquals(List.of(home.getString(R.string.rate_play_title)), dialogsAfter(shown));
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs().getInt("rateMeCall", 0));

        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
        // After the answer the next grid pins one shortcut and stores ShorcutInstalled = 1; a
        // third grid pins no second one.
        grid = openBook(home);                          // answered: the shortcut is pinned once
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(1, prefs().getInt("ShorcutInstalled", 0));
        openBook(home);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());

        // The reader asks for a store rating at the fifth chapter opened in a row.
        shown = ShadowDialog.getShownDialogs().size();
        // Four chapters raise no dialog; the fifth shows the store rating dialog.
        for (int i = 0; i < 4; i++) openChapter(grid);
        assertEquals(List.of(), dialogsAfter(shown));
        openChapter(grid);
        assertEquals(List.of(home.getString(R.string.rate_play_title)), dialogsAfter(shown));
    }

    @Test
    public void readerAdChainTriesEachNetworkThenLoadsTheLocalWebBanner() throws Exception {
        int logs = logCount();
        // With no network answering, each ad load reports an error, logged under the "Analytics"
        // tag.
        VersesActivity reader = openChapter(openBook(launchHome()));

        // Both networks are tried twice, in CHAIN's order, before the fallback.
        assertEquals(CHAIN, adStepsAfter(logs));
        WebView banner = reader.findViewById(R.id.qbmnriStrea);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(BANNER, shadowOf(banner).getLastLoadedUrl());
        // The view omacedZji stays visible when ads are allowed; the purchase test below sees it
        // gone.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.omacedZji).getVisibility());
    }

    @Test
    public void verseImageAdChainTriesEachNetworkThenLoadsTheLocalWebBanner() throws Exception {
        HomeActivity home = launchHome();
        int logs = logCount();
        // The random-verse item opens the verse image, which runs the same ad chain.
        shadowOf(home).clickMenuItem(R.id.menu_random);
        VerseImageActivity image = (VerseImageActivity) open(StartApp.nextScreen(app));

        assertEquals(CHAIN, adStepsAfter(logs));
        WebView banner = image.findViewById(R.id.qbmnriStrea);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(BANNER, shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void noAdIsTriedWithoutANetworkOrAfterAPurchase() throws Exception {
        HomeActivity home = launchHome();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network: the reader must not try any ad nor load the web banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int logs = logCount();
        VersesActivity reader = openChapter(openBook(home));
        assertEquals(List.of(), adStepsAfter(logs));
        assertNull(shadowOf((WebView) reader.findViewById(R.id.qbmnriStrea)).getLastLoadedUrl());
        // The network is restored so that only the purchase stops the ads from here on.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A purchase through the remove-ads screen (billing set paid by this test).
        BillingStandIn.setPaidForTest(home.getString(R.string.lxrokDistanc), true);
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        // The subscribe button goes through billing, set paid just above, and stores the purchase
        // flag.
        open(StartApp.nextScreen(app)).findViewById(R.id.remove_ads_subscribe).performClick();
        idle();

        logs = logCount();
        reader = openChapter(openBook(home));
        assertEquals(View.GONE, reader.findViewById(R.id.omacedZji).getVisibility());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.qbmnriStrea)).getLastLoadedUrl());
        shadowOf(home).clickMenuItem(R.id.menu_random);
        open(StartApp.nextScreen(app));
        // The reader and the verse image, both opened after the purchase, report no ad step.
        assertEquals(List.of(), adStepsAfter(logs));
    }

    /** Answers "" for the subscription's product id, as a build without that product would. */
    @Implements(Resources.class)
    public static class WithoutSubscriptionId extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected String getString(int id) {
            // The reflector call with @Direct runs the real getString, skipping this shadow, so
            // other ids do not loop back here.
            return id == R.string.lxrokDistanc ? "" : reflector(ResourcesString.class, real).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesString {
        @Direct
        String getString(int id);
    }

    /**
     * Builds the screen an intent names through its whole start-up with that intent, then lets 200
     * ms of posted work run.
     */
    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(200);
        return activity;
    }

    /** Taps the first book of home's grid; returns the chapter grid it opens. */
    private TownsInto openBook(HomeActivity home) throws Exception {
        GridView books = home.findViewById(R.id.hrztSkubg);
        idle(200);
        // Home's books load on a background thread, so the grid is empty until the wait sees its
        // first child.
        waitFor(() -> books.getChildCount() > 0);
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        // The tap only queues an intent; the chapter grid is built from it here.
        return (TownsInto) open(StartApp.nextScreen(app));
    }

    /** Taps chapter 1 in the chapter grid; returns the reader it opens. */
    private VersesActivity openChapter(TownsInto grid) throws Exception {
        GridView chapters = grid.findViewById(R.id.cdyizpRbjwx);
        // The chapter list also loads in the background.
        waitFor(() -> chapters.getChildCount() > 0);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        return (VersesActivity) open(StartApp.nextScreen(app));
    }

    private static Menu optionsMenu(Activity activity) {
        // AppCompat's action bar is a Toolbar under that id; idling first lets the options menu be
        // built.
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        idle();
        return toolbar.getMenu();
    }

    private static void answer(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling runs the button's handler and any work it posts before the test checks the
        // result.
        idle();
    }

    /** The titles of the dialogs shown since the first `from`. */
    private static List<String> dialogsAfter(int from) {
        // Robolectric keeps every dialog shown in the test, so the list is cut at `from`.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : dialogs.subList(from, dialogs.size())) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            // A dialog without an alert title is listed by its class name, so an unexpected dialog
            // still fails a comparison.
            titles.add(title == null ? dialog.getClass().getName() : title.getText().toString());
        }
        return titles;
    }

    private static int logCount() {
        // The count of "Analytics" entries is taken before a step so adStepsAfter reads only that
        // step's entries.
        return ShadowLog.getLogsForTag("Analytics").size();
    }

    /** The ad networks that reported an error to the app, in order, since log entry `from`. */
    private static List<String> adStepsAfter(int from) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : logs.subList(from, logs.size())) {
            // An entry such as "Admob / Banner / Error: No fill" gives the step "Admob / Banner";
            // entries without an error part are skipped.
            if (item.msg.matches("(Facebook|Admob) / \\w+ / Error: .*")) {
                steps.add(item.msg.substring(0, item.msg.indexOf(" / Error: ")));
            }
        }
        return steps;
    }

    private SharedPreferences prefs() {
        // The same preferences the screens write, read directly to check stored answers and
        // counts.
        return AppConfig.INSTANCE.getPreferences(app);
    }
}
