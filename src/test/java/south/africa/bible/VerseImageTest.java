/*
 * Robolectric tests for the verse picture screen (VerseImageActivity) and the verse it shows,
 * reached from the home menu, the reader's verse dialog and the daily-verse notification. Most
 * tests first change the "sent" counters in the app's bible.db through bibleFile(), then trigger
 * the app, so the database decides which verse must appear. Each started screen is taken with
 * StartApp.nextScreen and built by show() or Robolectric directly. The tests then check the intent
 * extras, the shown text, the share choosers, the alarms set through AppConfig.setAlarm and the
 * saved "dailyVerse" list.
 */
package south.africa.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import south.africa.bible.siriodistri.SecretsThoug;
import south.africa.bible.siriodistri.TownsInto;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.verse.VerseImageActivity;

/** The verse image, the random verse and the daily verse. */
public class VerseImageTest extends AppTest {

    /**
     * Action passed to every setAlarm call here; alarms are later found by their "alarmId" extra,
     * not by this action.
     */
    private static final String ACTION = "bwqbgz.StrangeStone";
    /**
     * One day in milliseconds (86,400,000); the expected intervals below are built from it, e.g.
     * "half" is DAY / 2 = 43,200,000.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    /**
     * Shared singleton that holds the saved "dailyVerse" list and the preferences read by the
     * tests.
     */
    private final AppConfig config = AppConfig.INSTANCE;

    @Test
    public void homeRandomShowsLeastSentVerseTapsChangeItOrOpenReader() throws Exception {
        HomeActivity home = launchHome();
        SQLiteDatabase file = bibleFile();
        // With every row at 5 and only id 1 at 0, the least-sent pick can only be id 1.
        file.execSQL("UPDATE bless SET sent = 5");
        file.execSQL("UPDATE bless SET sent = 0 WHERE id = 1"); // book_number 10, 1:2
        shadowOf(home).clickMenuItem(R.id.menu_random);
        Intent intent = StartApp.nextScreen(app);
        // The menu opens the picture screen with gavzIduet set to "Random".
        assertEquals("Random", intent.getStringExtra("gavzIduet"));
        VerseImageActivity screen = show(intent).get();
        // The verse view shows the database text in double quotes; the reference view shows book
        // name, then chapter:verse.
        assertEquals("\"" + text(file, 1, 1, 2) + "\"", verse(screen));
        assertEquals("Book of Dawn 1:2", reference(screen));

        // The first pick raised id 1 from 0 to 1, so after this id 4 alone is at 0 and the next
        // tap must choose it.
        file.execSQL("UPDATE bless SET sent = 0 WHERE id = 4"); // book_number 20, 1:2
        screen.findViewById(R.id.tfertiSoninl).performClick();
        assertEquals("Book of Rivers 1:2", reference(screen));
        assertTrue(verse(screen).contains(text(file, 2, 1, 2)));
        file.close();

        // ndisciplMemor is the same view that verse() reads, so tapping the verse text opens the
        // reader.
        screen.findViewById(R.id.ndisciplMemor).performClick();
        Intent reader = StartApp.nextScreen(app);
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("Book of Rivers", reader.getStringExtra("BookName"));
        // Book, chapter, verse and the chapter count of the new verse's book (not the first's).
        assertEquals(Arrays.asList(2, 1, 2, 2), Arrays.asList(reader.getIntExtra("Book", 0),
                reader.getIntExtra("Chap", 0), reader.getIntExtra("Ver", 0), reader.getIntExtra("ChapQuant", 0)));
        // The shared picture is named after the new verse (book 2, 1:2), not the first one.
        installWhatsApp();
        screen.findViewById(R.id.rstoppedBands).performClick();
        Uri image = shared(screen).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name joins book, chapter and verse digits (2, 1, 2) into 212 after the package
        // name.
        assertEquals(app.getPackageName() + "_212.jpg", image.getLastPathSegment());
    }

    @Test
    public void readerShareAsImageShowsTheVerseAndKeepsItAcrossRotation() throws Exception {
        AbsListView list = openReader(launchHome()).findViewById(android.R.id.list);
        // Child 2 is the third row, so the expected verse number is 3.
        View row = list.getChildAt(2);
        String rowText = ((adapters.VerseAdapter.ViewHolder) row.getTag()).verse.getText().toString();
        list.performItemClick(row, 2, list.getItemIdAtPosition(2));
        // The item click opens a dialog; its txt_img button starts the picture screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_img).performClick();

        Intent intent = StartApp.nextScreen(app);
        assertEquals("Verse", intent.getStringExtra("gavzIduet"));
        assertEquals(rowText, intent.getStringExtra("v_text"));
        // Verse 3, chapter 1, book 1 and a chapter count of 3, in that order.
        assertEquals(Arrays.asList(3, 1, 1, 3), Arrays.asList(intent.getIntExtra("v_number", 0),
                intent.getIntExtra("c_number", 0), intent.getIntExtra("b_id", 0), intent.getIntExtra("ChapQuant", 0)));
        ActivityController<VerseImageActivity> controller = show(intent);
        // The checks run on the first screen and again after one recreate; the recreate in the
        // last turn is not checked.
        for (int turn = 0; turn < 2; turn++) {
            assertEquals("\"" + rowText + "\"", verse(controller.get()));
            assertEquals("Book of Dawn 1:3", reference(controller.get()));
            controller.recreate(); // a rotation
            idle();
        }
        controller.get().onBackPressed();
        idle();
        assertNull(StartApp.nextScreen(app)); // only a daily verse goes on to home
    }

    @Test
    public void shareSendsJpegThroughFileProviderOrTextAndButtonsPickTheirApp() throws Exception {
        shadowOf(launchHome()).clickMenuItem(R.id.menu_random);
        VerseImageActivity screen = show(StartApp.nextScreen(app)).get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        String reference = reference(screen);
        screen.findViewById(R.id.tjpnEuphra).performClick(); // nothing installed takes an image
        Intent text = shared(screen);
        assertEquals("text/plain", text.getType());
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text share starts with the reference line, then the verse.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(reference + "\n"));

        installWhatsApp();
        screen.findViewById(R.id.rstoppedBands).performClick();
        Intent image = shared(screen);
        assertEquals("image/jpeg", image.getType());
        // With no package set, the chooser offers every app that takes a JPEG.
        assertNull(image.getPackage());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("south.africa.bible.fileprovider", uri.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading at least one byte shows that a real file stands behind the URI.
            assertTrue(in.read(new byte[16]) > 0);
        }

        screen.findViewById(R.id.jzthFlags).performClick();
        // jzthFlags aims the share at WhatsApp, which installWhatsApp registered.
        assertEquals("com.whatsapp", shared(screen).getPackage());
        screen.findViewById(R.id.icordeLater).performClick(); // Instagram is not installed
        assertNull(shared(screen).getPackage());
        // The permission answers share again, granted or not: 14 WhatsApp, 12 all apps.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // In grantResults, 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; both lead to the
        // same WhatsApp share.
        screen.onRequestPermissionsResult(14, perms, new int[]{0}); // granted
        assertEquals("com.whatsapp", shared(screen).getPackage());
        screen.onRequestPermissionsResult(14, perms, new int[]{-1}); // denied
        assertEquals("com.whatsapp", shared(screen).getPackage());
        screen.onRequestPermissionsResult(12, perms, new int[]{0});
        assertNull(shared(screen).getPackage());
    }

    @Test
    public void dailyAlarmNotificationOpensTheVerseAndBackGoesHome() throws Exception {
        readyDatabase();
        fireDailyAlarm();
        List<String> daily = config.getSavedList(app, "dailyVerse");
        // The alarm saves eight entries; test everyDailyReaderTakesTheSavedListLayout shows their
        // order.
        assertEquals(8, daily.size());
        // Entry 3 is the book name, entry 5 the chapter and entry 4 the verse, e.g. "Book of Lamps
        // 1:2".
        String reference = daily.get(3) + " " + daily.get(5) + ":" + daily.get(4);
        // 3010 is the id under which the daily notification is posted.
        Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(3010);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(reference));

        // Sending the content intent acts like a tap on the notification.
        notification.contentIntent.send();
        idle();
        Intent open = StartApp.nextScreen(app);
        // Joins source and flag, so "Daily" plus 1 gives "Daily1".
        assertEquals("Daily1", open.getStringExtra("gavzIduet") + open.getIntExtra("Daily", 0));
        VerseImageActivity screen = show(open).get();
        assertEquals("\"" + daily.get(1) + "\"", verse(screen));
        assertEquals(reference, reference(screen));
        assertTrue(AppState.openedFromDaily);

        // Back from a daily verse goes to home with "After" and clears AppState.openedFromDaily.
        screen.onBackPressed();
        idle();
        Intent next = StartApp.nextScreen(app);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("After", next.getStringExtra("gavzIduet"));
        assertFalse(AppState.openedFromDaily);
    }

    @Test
    public void everyDailyReaderTakesTheSavedListLayout() throws Exception {
        HomeActivity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.menu_daily); // nothing saved yet: a random verse
        Intent random = StartApp.nextScreen(app);
        assertEquals(VerseImageActivity.class.getName(), random.getComponent().getClassName());
        assertEquals("Random", random.getStringExtra("gavzIduet"));

        SQLiteDatabase file = bibleFile();
        file.execSQL("UPDATE bless SET sent = 9");
        // Only id 8 is left at 0, so the alarm's daily verse is fixed to book 4, 1:2.
        file.execSQL("UPDATE bless SET sent = 0 WHERE id = 8"); // book_number 40: book 4, 1:2
        String text = text(file, 4, 1, 2);
        file.close();
        fireDailyAlarm();
        List<String> daily = config.getSavedList(app, "dailyVerse");
        int background = Integer.parseInt(daily.get(7));
        // The list holds "3" (chapter count), the text, "4" (book), the name, "2" (verse), "1"
        // (chapter) and an empty entry; entry 7 is the background.
        assertEquals(Arrays.asList("3", text, "4", "Book of Lamps", "2", "1", ""), daily.subList(0, 7));
        // The background index lies between 0 and 5.
        assertTrue(background >= 0 && background < 6);

        // Each way in must carry the same saved verse and background; only the gavzIduet source
        // differs.
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        assertDailyExtras(StartApp.nextScreen(app), text, background, "Main");
        shadowOf(openReader(home)).clickMenuItem(R.id.menu_daily);
        assertDailyExtras(StartApp.nextScreen(app), text, background, "Verse");
        // The toolbar's Daily button leaves "ExtraData" and starts the launcher; home's onResume
        // opens the daily verse.
        config.getPreferences(app).edit().putString("ExtraData", "Daily").apply();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher screen is built from the package's launch intent; the home screen it starts
        // then reads "ExtraData".
        Robolectric.buildActivity(SecretsThoug.class, launch).setup();
        Robolectric.buildActivity(HomeActivity.class, StartApp.nextScreen(app)).setup();
        assertDailyExtras(StartApp.nextScreen(app), text, background, "Daily");
    }

    @Test
    public void alarmFrequenciesAndNeverCancelsOnlyTheDailyAlarm() {
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        // Reminder alarm under id 3; it must survive every change to alarm 1.
        config.setAlarm("6:00", app, "day", ACTION, 3, "rememberTime", false); // the reminder
        String[] frequencies = {"day", "week", "half", "2days", "2weeks"};
        long[] intervals = {DAY, 7 * DAY, DAY / 2, 2 * DAY, 14 * DAY};
        for (int i = 0; i < frequencies.length; i++) {
            // Each call replaces alarm 1 and does not add to it, so the count stays at two.
            config.setAlarm("7:05", app, frequencies[i], ACTION, 1, "verTime", true);
            assertEquals(2, shadowOf(manager).getScheduledAlarms().size());
            ScheduledAlarm daily = alarm(manager, 1);
            assertEquals(frequencies[i], intervals[i], daily.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(daily.getTriggerAtMs());
            // The trigger time keeps the local hour and minute of "7:05".
            assertEquals(Arrays.asList(7, 5), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        assertEquals("7:05", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", ""));

        config.setAlarm("7:05", app, "never", ACTION, 1, "verTime", true);
        // "never" removes alarm 1 only; alarm 3 keeps its daily interval.
        assertNull(alarm(manager, 1));
        assertEquals(DAY, alarm(manager, 3).getIntervalMs());
    }

    @Test
    public void randomVerseGoesToTheLeastSentFirst() {
        BibleDatabase database = readyDatabase();
        SQLiteDatabase file = bibleFile();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 19; i++) { // the 19 verses of the bless table, each once
            ArrayList<String> verse = database.getRandomVerse();
            // add returns false on a repeat, so 19 distinct keys prove that no verse came twice.
            // Index 3 is the name, 2 the chapter and 0 the verse.
            assertTrue(seen.add(verse.get(3) + " " + verse.get(2) + ":" + verse.get(0)));
        }
        try (Cursor sent = file.rawQuery("SELECT DISTINCT sent FROM bless", null)) {
            // Each pick raised its row from 0 to 1, so 1 is the only sent value left.
            assertTrue(sent.moveToFirst() && sent.getInt(0) == 1 && sent.getCount() == 1);
        }
        file.execSQL("UPDATE bless SET sent = 0 WHERE id = 12"); // book_number 50: book 5, 2:2
        // Entries are verse "2", book "5", chapter "2" and the book name.
        assertEquals(Arrays.asList("2", "5", "2", "Letter of Harvest"), database.getRandomVerse().subList(0, 4));
        file.close();
    }

    // ---- helpers ----

    private ActivityController<VerseImageActivity> show(Intent intent) {
        // setup() runs create, start and resume; idle() then lets posted work finish before the
        // checks.
        ActivityController<VerseImageActivity> controller =
                Robolectric.buildActivity(VerseImageActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Home's first book, its chapter grid's first chapter: the reader. */
    private VersesActivity openReader(HomeActivity home) throws Exception {
        AbsListView books = home.findViewById(R.id.hrztSkubg);
        // The book list fills after layout, so the click waits until it has children.
        waitFor(() -> books.getChildCount() > 0);
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));
        // The grid screen is built from the intent that the book click started.
        TownsInto grid = Robolectric.buildActivity(TownsInto.class, StartApp.nextScreen(app)).setup().get();
        idle(200);
        AbsListView chapters = grid.findViewById(R.id.cdyizpRbjwx);
        waitFor(() -> chapters.getChildCount() > 0);
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, StartApp.nextScreen(app)).setup().get();
        idle(200);
        return reader;
    }

    private void fireDailyAlarm() {
        // The alarm is scheduled and fired at once, and idle() lets the receiver save the list and
        // post the notification.
        config.setAlarm("7:30", app, "day", ACTION, 1, "verTime", true); // as settings set it
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        shadowOf(manager).fireAlarm(alarm(manager, 1));
        idle();
    }

    private static ScheduledAlarm alarm(AlarmManager manager, int id) {
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Matches on the "alarmId" extra of the pending intent; null when no alarm has that
            // id, which lets tests check that an alarm was cancelled.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarmId", 0) == id) return alarm;
        }
        return null;
    }

    private void installWhatsApp() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has another cache folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection needs setAccessible before the clear.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName sharer = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer, filter);
    }

    /** What the last share button sent: the intent inside its chooser. */
    private static Intent shared(VerseImageActivity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Fails at once if the button started anything but a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertDailyExtras(Intent intent, String text, int background, String source) {
        assertEquals(VerseImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(source, text, "Book of Lamps"), Arrays.asList(intent.getStringExtra("gavzIduet"),
                intent.getStringExtra("v_text"), intent.getStringExtra("b_name")));
        // imgBg defaults to -1, so a missing extra cannot match a background from 0 to 5.
        assertEquals(Arrays.asList(3, 4, 2, 1, background), Arrays.asList(intent.getIntExtra("ChapQuant", 0),
                intent.getIntExtra("b_id", 0), intent.getIntExtra("v_number", 0), intent.getIntExtra("c_number", 0),
                intent.getIntExtra("imgBg", -1)));
    }

    private static SQLiteDatabase bibleFile() {
        // Opened read-write so that tests can change the sent counters under the app.
        return SQLiteDatabase.openDatabase("data/data/south.africa.bible/databases/bible.db", null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    private static String text(SQLiteDatabase file, int book, int chapter, int verse) {
        try (Cursor c = file.rawQuery("SELECT texto FROM versiculos WHERE libro = ? AND capitulo = ? AND numero = ?",
                new String[]{String.valueOf(book), String.valueOf(chapter), String.valueOf(verse)})) {
            // Fails when no verse has that book, chapter and number.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static String verse(VerseImageActivity screen) {
        // Same view that the click in the first test uses to open the reader.
        return ((TextView) screen.findViewById(R.id.ndisciplMemor)).getText().toString();
    }

    private static String reference(VerseImageActivity screen) {
        // Holds the book name and chapter:verse, e.g. "Book of Dawn 1:2".
        return ((TextView) screen.findViewById(R.id.jhamongEterna)).getText().toString();
    }
}
