/*
 * Drives the settings screen, the notification toolbar service, the reading reminder and the
 * reader's speech through Robolectric, the way a person would, and checks the stores, alarms,
 * intents and speech engines the app leaves behind. Each step starts a screen, takes the intent it
 * started through StartApp.nextScreen, builds that screen with Robolectric and idles the main
 * looper. openSettings must run before fragment, pref, click, pick or answerPermission, because
 * they all read the settings field it sets. openChapter sets home and readerIntent, which reader()
 * and later openSettings(home) calls reuse. Two stores are checked: the default shared preferences
 * and AppConfig's preferences.
 */
package south.africa.bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.Bundle;
import android.speech.tts.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.*;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import app.bible.store.AppConfig;
import app.intro.permissions.SettingsFragment;
import billing.BillingStandIn;
import south.africa.bible.cgkeiouqkj.*;
import south.africa.bible.siriodistri.*;
import south.africa.bible.verse.VerseImageActivity;

/** Settings, the notification toolbar, the reading reminder and speech. */
public class SettingsTest extends AppTest {

    /**
     * Order matters: the toolbar test pairs these with the six button ids by index, and the rules
     * test pairs them with the six screens they open.
     */
    private static final String[] ACTIONS = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
    /**
     * Kept as a controller rather than an activity so a test can pause and resume the settings
     * screen.
     */
    private ActivityController<WrathPleased> settings;
    /**
     * Set by openChapter and the toolbar rules test so settings can later be opened from that same
     * home screen.
     */
    private HomeActivity home;
    /**
     * The intent that opened the chapter; reader() builds a fresh reader from it, and the reminder
     * test replaces it with the notification's intent.
     */
    private Intent readerIntent;

    /** No screen of an earlier test is left registered for night mode; day mode (as the reader sets it); unpaid. */
    // ---- helpers ----

    /** A screen's menu "Settings"; the next screen must be the settings screen. */
    private void openSettings(Activity from) {
        // The click only records a start request; nothing is built until the intent is taken
        // below.
        shadowOf(from).clickMenuItem(R.id.menu_settings);
        // nextScreen drains every recorded start, prints intents without a component, and returns
        // the first one that has a component.
        Intent next = StartApp.nextScreen(app);
        assertEquals(WrathPleased.class.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so the fragment and its list
        // exist once it returns.
        settings = Robolectric.buildActivity(WrathPleased.class, next).setup();
        // Lets work the screen posted while starting run before any row is looked up.
        idle();
    }

    /** Looked up anew each time: night mode recreates the screen. */
    private SettingsFragment fragment() {
        // The fragment is added in the activity's content container, so it is found by that
        // container's id.
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The return type is inferred at each call site, so a wrong expected type fails there with a
     * ClassCastException; an unknown key gives null.
     */
    private <T extends Preference> T pref(String key) {
        return fragment().findPreference(key);
    }

    /**
     * The default shared preferences, where the tests read rememberTime and verTime after clicking
     * settings rows.
     */
    private SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * AppConfig's own store, which holds flags such as modType, toolbarActive and toolbar_mode.
     */
    private SharedPreferences appStore() {
        return AppConfig.INSTANCE.getPreferences(app);
    }

    /** A real click on the preference's row in the settings list. */
    private void click(String key) {
        RecyclerView list = fragment().getListView();
        // The adapter of a preference list implements PreferencePositionCallback; it answers -1
        // for a preference that is hidden or absent, which the next assertion reports by key.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(pref(key));
        assertTrue(key + " shown", pos >= 0);
        // The row's view holder exists only once it is laid out, so the list is scrolled there and
        // idled before the holder is looked up.
        list.scrollToPosition(pos);
        idle();
        // findViewHolderForAdapterPosition is null for a row that is not laid out, which would
        // fail here with a NullPointerException.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    private boolean checked(String key) {
        // Only for switch or checkbox rows; other preference types fail the cast.
        return ((TwoStatePreference) pref(key)).isChecked();
    }

    /** Picks a list preference's entry in its dialog. */
    private void pick(String key, String value) {
        click(key);
        // findIndexOfValue answers -1 for a value that is not an entry, and getChildAt(-1) gives
        // null.
        int index = ((ListPreference) pref(key)).findIndexOfValue(value);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt counts from the first visible row, so the child index matches the entry index
        // only while the dialog's list starts at its top.
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
    }

    private static void tap(AdapterView<?> grid, int position) throws InterruptedException {
        // The grid fills its children after layout; waitFor holds until the wanted position has a
        // child view.
        waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Home, the first book and this chapter tapped; returns the reader. */
    private VersesActivity openChapter(int chapter) throws Exception {
        home = launchHome();
        // Throws away whatever home started while launching, so the next nextScreen call returns
        // the chapter screen.
        StartApp.nextScreen(app);
        tap(home.findViewById(R.id.hrztSkubg), 0);
        TownsInto chapters = Robolectric.buildActivity(TownsInto.class, StartApp.nextScreen(app)).setup().get();
        // Chapter grid positions start at 0: openChapter(2) taps position 1.
        tap(chapters.findViewById(R.id.cdyizpRbjwx), chapter - 1);
        readerIntent = StartApp.nextScreen(app);
        // readerIntent is kept, so later tests can rebuild the same chapter with reader().
        return reader();
    }

    private VersesActivity reader() throws InterruptedException {
        // Builds a new reader each call; the verse list fills asynchronously, so the wait below
        // holds until it has rows.
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, readerIntent).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        waitFor(() -> verses.getCount() > 0);
        return reader;
    }

    /** The reader's sound button, then the engine reports ready; returns the engine. */
    private static TextToSpeech listen(VersesActivity reader) {
        reader.findViewById(R.id.sound).performClick();
        // The button creates an engine; ShadowTextToSpeech records the last instance created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls the engine's init listener itself to report it ready, so the reader's
        // queued speaking can start.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    /** The system's answer to the settings screen's permission request (which must ask for this one). */
    private void answerPermission(String permission, int result) {
        ShadowActivity screen = shadowOf(settings.get());
        // Asserts the screen asked for exactly this one permission and no other.
        assertArrayEquals(new String[]{permission}, screen.getLastRequestedPermission().requestedPermissions);
        // The request travels as an activity-for-result; sending back the framework's names and
        // results extras delivers this grant or denial to the screen's permission callback.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
        // Matches by the PendingIntent's request code; the tests use 1 for the daily verse alarm
        // and 3 for the reminder.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == id) return a;
        }
        // null means no alarm with that code is scheduled, which the tests use to check
        // cancelling.
        return null;
    }

    /** A toolbar action through JebusiUnveile (on its own worker thread); returns the screen it opened. */
    private Intent toolbarAction(String action) throws Exception {
        // startCommand(0, 1) delivers the action with no flags and start id 1.
        Robolectric.buildService(JebusiUnveile.class, new Intent(app, JebusiUnveile.class).setAction(action))
                .create().startCommand(0, 1);
        Intent next = null;
        // The service works on its own thread, so this polls real time: up to 300 rounds of a 10
        // ms sleep and an idle, about 3 seconds, returning null if no screen was started.
        for (int i = 0; i < 300 && next == null; i++, Thread.sleep(10), idle()) next = StartApp.nextScreen(app);
        return next;
    }

    // ---- the jobs ----

    @Test
    public void homeMenuOpensSettingsWhoseRowsOpenTextSizeAndRemoveAds() throws Exception {
        openSettings(launchHome());
        Toolbar bar = settings.get().findViewById(R.id.action_bar);
        // The settings screen hides its own Settings menu item.
        assertFalse(bar.getMenu().findItem(R.id.menu_settings).isVisible());

        click("pref_text_size");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click("pref_subscribe");
        assertEquals(ProducWaters.class, nextScreenClass());
    }

    @Test
    public void settingsFromNotificationAppliesSavedNightModeAndOpensSettings() throws Exception {
        // 2 is AppCompatDelegate.MODE_NIGHT_YES; the pass-through screen must apply it before
        // forwarding.
        appStore().edit().putInt("modType", 2).apply();
        PropheAuthori passThrough = Robolectric.buildActivity(PropheAuthori.class).setup().get();
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        Intent next = StartApp.nextScreen(app);
        assertEquals(WrathPleased.class.getName(), next.getComponent().getClassName());
        // The settings screen opened from the notification is started with no history.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // The pass-through screen leaves no empty screen behind the settings.
        assertTrue(passThrough.isFinishing());
    }

    @Test
    public void firstRunStartsToolbarWhoseSixButtonsReachTheToolbarActions() throws Exception {
        launchHome();
        // The first launch starts the toolbar service on its own.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CryingUncle.class.getName(), start.getComponent().getClassName());
        CryingUncle service = Robolectric.buildService(CryingUncle.class, start).create().startCommand(0, 1).get();
        // The service records that it runs by setting toolbarActive.
        assertTrue(appStore().getBoolean("toolbarActive", false));

        // Applying the foreground notification's RemoteViews inflates real buttons, whose clicks
        // fire their PendingIntents as service starts.
        View buttons = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        int[] ids = {R.id.ojipsZdg, R.id.gneckDelight, R.id.zzypQkux, R.id.gabijahNyuh, R.id.eefoawTishbi, R.id.qhzkoHqoyz};
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            Intent action = shadowOf(app).getNextStartedService();
            assertEquals(JebusiUnveile.class.getName(), action.getComponent().getClassName());
            // Button i must start the action with the same index in ACTIONS.
            assertEquals(ACTIONS[i], action.getAction());
        }
        service.onDestroy();
        // The default is true here, so this passes only if onDestroy wrote false.
        assertFalse(appStore().getBoolean("toolbarActive", true));
    }

    @Test
    public void reminderSwitchSchedulesAlarmWhoseNotificationReopensLastChapter() throws Exception {
        // A chapter is opened first so there is a last chapter for the reminder to return to.
        openChapter(2);
        openSettings(home);
        click("pref_remember");
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(3);
        // The reminder repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        assertNotNull(store().getString("rememberTime", null));

        // Firing the alarm runs its receiver, which posts notification 3011.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(reminder);
        idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3011);
        // The notification's saved intent becomes readerIntent, so reader() opens the screen just
        // as tapping the notification would.
        readerIntent = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("Remember", readerIntent.getStringExtra("gavzIduet"));
        // The reminder saves a list of 8 entries under rememberVerse.
        assertEquals(8, AppConfig.INSTANCE.getSavedList(app, "rememberVerse").size());
        assertTrue(StartApp.visibleTexts(reader().getWindow().getDecorView()).contains("Book of Dawn 2"));

        // A second click on the same switch cancels the alarm.
        click("pref_remember");
        assertNull(alarm(3));
    }

    @Test
    public void readerReadsChapterWithVoiceChosenInSettingsAndRefusesWhileSearching() throws Exception {
        // Language and voice are registered before any screen creates an engine, so the engines
        // list them.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        Voice chosen = new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, Collections.singleton("networkTimeoutMs"));
        ShadowTextToSpeech.addVoice(chosen);
        VersesActivity reader = openChapter(1);
        openSettings(home);
        // The settings screen's own engine is reported ready; its language and voice lists are
        // filled from that engine.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(Arrays.asList(((ListPreference) pref("pref_audio_lang")).getEntryValues()).contains("en_GB"));
        ListPreference voices = pref("pref_audio_voices");
        // Labels pair a locale part with the rest of the voice name in title case, e.g.
        // en-us-x-sfg-local gives en_US (Sfg Local).
        assertEquals("en_US (Sfg Local)", voices.getEntries()[0].toString());
        pick("pref_audio_voices", voices.getEntryValues()[0].toString());

        // The reader's engine is created after the choice is saved, so it takes the chosen voice
        // and its locale.
        TextToSpeech tts = listen(reader);
        assertEquals(chosen, shadowOf(tts).getCurrentVoice());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // Reading a chapter speaks its heading, then its title, then the rest; chapter 1 gives 6
        // utterances in all.
        assertEquals(Arrays.asList("Book of Dawn 1", "The Quiet Valley"), spoken.subList(0, 2));
        assertEquals(6, spoken.size());

        MenuItem search = ((Toolbar) reader.findViewById(R.id.action_bar)).getMenu().findItem(R.id.qwhitewaPlayin);
        // With the search open and a query typed, the sound button must refuse.
        search.expandActionView();
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("valley", false);
        reader.findViewById(R.id.sound).performClick();
        // The refusal shows the first string of that array as a toast, and the count of spoken
        // texts stays at 6.
        assertEquals(app.getResources().getStringArray(R.array.wjerubbaBfkir)[0], ShadowToast.getTextOfLatestToast());
        assertEquals(6, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void anUtteranceErrorSaysSoAndEachReaderShutsDownOnlyItsOwnEngine() throws Exception {
        VersesActivity reader = openChapter(1);
        TextToSpeech first = listen(reader);
        // Progress callbacks can arrive off the main thread, so the error is raised on a separate
        // thread; join then idle lets the toast the app posts reach the main looper.
        Thread engine = new Thread(() -> shadowOf(first).getUtteranceProgressListener().onError("Verse"));
        engine.start();
        engine.join();
        idle();
        assertEquals(app.getResources().getStringArray(R.array.wjerubbaBfkir)[0], ShadowToast.getTextOfLatestToast());
        // Listening again creates a second engine and shuts down the first.
        TextToSpeech second = listen(reader);
        assertTrue(shadowOf(first).isShutdown());

        // The next chapter's screen reads with its own engine; closing it leaves this one's reading.
        reader.findViewById(R.id.next).performClick();
        // The next chapter's reader, built from the intent the Next button started.
        ActivityController<VersesActivity> next = Robolectric.buildActivity(VersesActivity.class, StartApp.nextScreen(app)).setup();
        listen(next.get());
        // Destroying that screen must shut down only its own engine.
        next.pause().stop().destroy();
        // Clearing the last spoken text makes the null check below prove that this click spoke
        // again.
        shadowOf(second).clearLastSpokenText();
        reader.findViewById(R.id.sound).performClick();
        idle();
        assertFalse(shadowOf(second).isShutdown());
        assertNotNull(shadowOf(second).getLastSpokenText());
    }

    // ---- the rules ----

    @Test
    public void toolbarActionsSendAdUserToLauncherAndSubscriberStraightToTheScreen() throws Exception {
        home = launchHome();
        // Before paying, an action goes through SecretsThoug with an Action extra, and the action
        // is saved as ExtraData.
        Intent viaLauncher = toolbarAction("Notes");
        assertEquals(SecretsThoug.class.getName(), viaLauncher.getComponent().getClassName());
        assertEquals("Notes", viaLauncher.getStringExtra("Action"));
        assertEquals("Notes", appStore().getString("ExtraData", null));

        openSettings(home);
        click("pref_subscribe");
        ProducWaters removeAds = Robolectric.buildActivity(ProducWaters.class, StartApp.nextScreen(app)).setup().get();
        BillingStandIn.setPaidForTest(app.getString(R.string.lxrokDistanc), true);
        removeAds.findViewById(R.id.remove_ads_subscribe).performClick();
        idle();
        assertEquals(app.getString(R.string.remove_ads_done),
                ((TextView) removeAds.findViewById(R.id.remove_ads_status)).getText().toString());

        // Daily and Random both open VerseImageActivity.
        Class<?>[] screens = {HomeActivity.class, RightSisters.class, HeariMight.class, VerseImageActivity.class,
                VerseImageActivity.class, WrathPleased.class};
        for (int i = 0; i < ACTIONS.length; i++) {
            // The action name is the assertion message, so a failure names the action that went
            // wrong.
            assertEquals(ACTIONS[i], screens[i].getName(), toolbarAction(ACTIONS[i]).getComponent().getClassName());
        }
    }

    @Test
    public void permissionSwitchesAskAndTurnBackOffWhenRefused() throws Exception {
        // A resolvable activity is registered for the first autostart intent, so the autostart row
        // has something to open.
        Intent autostart = AppConfig.INSTANCE.autostartIntents[0];
        ResolveInfo vendor = new ResolveInfo();
        vendor.activityInfo = new ActivityInfo();
        vendor.activityInfo.packageName = autostart.getComponent().getPackageName();
        vendor.activityInfo.name = autostart.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(autostart, vendor);
        openSettings(launchHome());
        String location = Manifest.permission.ACCESS_COARSE_LOCATION;

        click("pref_perm_location");
        // A denial turns the switch back off and shows a toast.
        answerPermission(location, PackageManager.PERMISSION_DENIED);
        assertFalse(checked("pref_perm_location"));
        assertEquals(app.getString(R.string.enrpHaran), ShadowToast.getTextOfLatestToast());

        // With the permission already granted, two clicks leave the switch off and show a
        // different toast.
        shadowOf(app).grantPermissions(location);
        click("pref_perm_location");
        click("pref_perm_location");
        assertFalse(checked("pref_perm_location"));
        assertEquals(app.getString(R.string.uworseWhile), ShadowToast.getTextOfLatestToast());

        assertFalse(pref("pref_perm_state").isVisible());
        // Turning on the caller switch reveals the phone state row.
        click("pref_caller");
        assertTrue(pref("pref_perm_state").isVisible());
        click("pref_perm_state");
        answerPermission(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertFalse(checked("pref_perm_state"));

        click("pref_perm_overlay");
        // The overlay row opens the system overlay settings for a result; a cancelled result turns
        // it back off.
        ShadowActivity.IntentForResult overlay = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        shadowOf(settings.get()).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertFalse(checked("pref_perm_overlay"));

        click("pref_perm_autostart");
        assertEquals(autostart.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // Opening the autostart screen stores chinesePermission as 1.
        assertEquals(1, appStore().getInt("chinesePermission", 0));

        click("pref_caller");
        // Turning the caller switch off hides both rows it controls.
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
    }

    @Test
    public void toolbarAndNightSwitchesRunTheirOnAndOffBranches() throws Exception {
        openSettings(launchHome());
        while (shadowOf(app).getNextStartedService() != null) ;
        // The toolbar is on after the first launch, so the first click stops the service and
        // stores toolbar_mode 2; the second click stores 1 and starts it again.
        click("pref_toolbar");
        assertEquals(CryingUncle.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, appStore().getInt("toolbar_mode", 0));
        click("pref_toolbar");
        assertEquals(1, appStore().getInt("toolbar_mode", 0));
        assertEquals(CryingUncle.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The night switch stores modType and applies it at once: 2 is MODE_NIGHT_YES and 1 is
        // MODE_NIGHT_NO.
        click("pref_night_mode");
        assertEquals(2, appStore().getInt("modType", 0));
        assertEquals(2, AppCompatDelegate.getDefaultNightMode());
        click("pref_night_mode");
        assertEquals(1, appStore().getInt("modType", 0));
        assertEquals(1, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void frequencyListValuesAndPickedTimeSetTheDailyVerseAlarm() throws Exception {
        openSettings(launchHome());
        long day = AlarmManager.INTERVAL_DAY;
        // Values and intervals pair by index: -1 gives half a day, 0 one day, 0.5 two days, 1.5
        // fourteen days and 1 seven days; every one shows the time row.
        String[] values = {"-1", "0", "0.5", "1.5", "1"};
        long[] intervals = {day / 2, day, 2 * day, 14 * day, 7 * day};
        for (int i = 0; i < values.length; i++) {
            pick("pref_daily_verses", values[i]);
            assertEquals(values[i], intervals[i], alarm(1).interval);
            assertTrue(pref("btnDateFilter").isVisible());
        }

        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:05 is stored as 9:5, and the alarm fires at 09:05 local time.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9:5", store().getString("verTime", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(1).triggerAtTime);
        assertEquals(9 * 60 + 5, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        // Picking a time keeps the interval last chosen, here seven days from the value 1.
        assertEquals(7 * day, alarm(1).interval);

        // API 21 to 23 pick on spinners: 12 PM is noon and shows again as 12 PM; 12 AM is midnight.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", android.os.Build.VERSION_CODES.M);
        try {
            click("btnDateFilter");
            Dialog chooser = ShadowDialog.getLatestDialog();
            ((Spinner) chooser.findViewById(R.id.jgamaliIcestor)).setSelection(12);
            ((Spinner) chooser.findViewById(R.id.gjourneRuler)).setSelection(1);
            chooser.findViewById(R.id.igalileDiscov).performClick();
            assertEquals("12:05", store().getString("verTime", null));
            at.setTimeInMillis(alarm(1).triggerAtTime);
            assertEquals(12, at.get(Calendar.HOUR_OF_DAY));

            click("btnDateFilter");
            chooser = ShadowDialog.getLatestDialog();
            Spinner amPm = chooser.findViewById(R.id.gjourneRuler);
            // Reopening the chooser shows the saved time as 12 PM.
            assertEquals("12 PM", ((Spinner) chooser.findViewById(R.id.jgamaliIcestor)).getSelectedItem() + " " + amPm.getSelectedItem());
            // Switching to the first entry turns 12 into hour 0, stored as 0:05.
            amPm.setSelection(0);
            chooser.findViewById(R.id.igalileDiscov).performClick();
            assertEquals("0:05", store().getString("verTime", null));
            at.setTimeInMillis(alarm(1).triggerAtTime);
            assertEquals(0, at.get(Calendar.HOUR_OF_DAY));

            // Twice a day keeps the picked time too.
            pick("pref_daily_verses", "-1");
            click("btnDateFilter");
            chooser = ShadowDialog.getLatestDialog();
            ((Spinner) chooser.findViewById(R.id.jgamaliIcestor)).setSelection(3);
            chooser.findViewById(R.id.igalileDiscov).performClick();
            // Hour index 3, with the AM/PM entry left as picked before, is stored as 3:5 and keeps
            // the half-day interval.
            assertEquals("3:5", store().getString("verTime", null));
            assertEquals(day / 2, alarm(1).interval);
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }

        // The value 2 cancels the alarm and hides the time row.
        pick("pref_daily_verses", "2");
        assertNull(alarm(1));
        assertFalse(pref("btnDateFilter").isVisible());
    }

    @Test
    public void speechVoiceStringsBecomeTheirVoiceAndTheirLabel() throws Exception {
        // A saved voice string holds name, locale, quality, latency, network flag and features in
        // that order, separated by semicolons.
        store().edit().putString("pref_audio_voices", "de-de-x-male-local;de_DE;300;400;true;[a, b]")
                .putInt("pref_audio_speed", 12).apply();
        TextToSpeech tts = listen(openChapter(1));
        // The built voice keeps features a and b and also gets male from its name.
        assertEquals(new Voice("de-de-x-male-local", Locale.GERMANY, 300, 400, true,
                new HashSet<>(Arrays.asList("a", "b", "male"))), shadowOf(tts).getCurrentVoice());
        // The engine keeps rate and pitch in its private mParams bundle: speed 12 gives rate 120,
        // with pitch 80.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // Here the feature female is added from the name, next to c.
        store().edit().putString("pref_audio_voices", "en-gb-x-female;en_GB;100;100;false;[c]").apply();
        tts = listen(reader());
        assertEquals(new HashSet<>(Arrays.asList("c", "female")), shadowOf(tts).getCurrentVoice().getFeatures());

        for (String name : new String[]{"en-gb#male_2-local", "en-au", "en-in-abc"}) {
            ShadowTextToSpeech.addVoice(new Voice(name, Locale.UK, 400, 200, false, Collections.emptySet()));
        }
        openSettings(home);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Labels come back sorted: en (Au), then en_GB (Male 2 Local), then en_in (Abc).
        assertArrayEquals(new CharSequence[]{"en (Au)", "en_GB (Male 2 Local)", "en_in (Abc)"},
                ((ListPreference) pref("pref_audio_voices")).getEntries());

        // Back from a short leave, the lists are asked of a running engine again.
        settings.pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
