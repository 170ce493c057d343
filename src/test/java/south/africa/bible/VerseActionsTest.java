/*
 * Drives the reader's verse actions (marking, favourites, notes, copying and sharing) and the
 * favourites, notes and highlighted lists through their real views, then checks BibleDatabase,
 * AppConfig, the clipboard and the intents the app started. Helpers move as a person would:
 * openReader taps home, then the chapter grid, then the reader; next builds whatever screen was
 * started and keeps its controller in a shared field. comeBack returns to that screen after the
 * note dialog. Loading runs on other threads, so settle sleeps and idles in rounds, row waits
 * until a row is laid out, and assertMessage polls for a snackbar's text.
 */
package south.africa.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.cgkeiouqkj.WrathPleased;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.siriodistri.RightSisters;
import south.africa.bible.siriodistri.TownsInto;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.verse.VerseImageActivity;

/** Verse actions in the reader, and the favourites, notes and highlighted lists. */
public class VerseActionsTest extends AppTest {

    /**
     * The text of Book of Dawn 1:1, as it appears in copied and shared verses.
     */
    private static final String DAWN_1_1 = "Before the first morning the valley lay quiet under a grey sky.";
    /**
     * Appended after a blank line to copied and shared verse text.
     */
    private static final String LINK = "Bible: https://play.google.com/store/apps/details?id=south.africa.bible";

    /**
     * Overwritten by each next(), so a test that must return to a screen later copies it first.
     */
    private ActivityController<? extends Activity> controller;

    @Test
    public void tapMarksAnUnmarkedVerseAndClearsAMarkedOne() throws Exception {
        VersesActivity reader = openReader(launchHome());
        ListView list = reader.findViewById(android.R.id.list);

        tapItem(list, 0);
        // Tapping an unmarked verse opens the colour sheet.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.yellow).performClick();
        settle();
        // The mark is stored as a colour id that AppConfig maps back to the colour name vwrpeBadu.
        assertEquals("vwrpeBadu", AppConfig.INSTANCE.getMarkColor(markOf(1)));
        assertEquals(reader.getColor(R.color.vwrpeBadu), background(row(list, 0)));
        assertMessage(reader, "Verse marked");

        // Tapping a marked verse opens no new sheet and clears the mark straight away.
        tapItem(list, 0);
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertEquals(0, markOf(1));
        // Once unmarked, the row falls back to the fuqxdoUvoi colour.
        assertEquals(reader.getColor(R.color.fuqxdoUvoi), background(row(list, 0)));
        assertMessage(reader, "Mark removed");

        // The context menu's "Mark" opens the same sheet; on a marked verse it reads "Unmark".
        assertTrue(menu(list, 0, R.id.mark).contains("Mark"));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        settle();
        assertEquals("ranakZrqot", AppConfig.INSTANCE.getMarkColor(markOf(1)));
        assertTrue(menu(list, 0, R.id.mark).contains("Unmark"));
        // On a marked verse the item unmarks it directly, so the mark is 0 again.
        assertEquals(0, markOf(1));
    }

    @Test
    public void favouriteToggleAnswersAddedThenRemoved() throws Exception {
        VersesActivity reader = openReader(launchHome());
        ListView list = reader.findViewById(android.R.id.list);
        BibleDatabase db = BibleDatabase.getInstance(app);
        // itemId 0 only reads the menu's titles; verse 2 is already a favourite.
        assertTrue(menu(list, 1, 0).contains("Remove from favourites"));

        // The row at position 2 is verse id 3.
        assertTrue(menu(list, 2, R.id.fav).contains("Add to favourites"));
        assertTrue(db.isFavorite("3"));
        assertMessage(reader, "Added to favourites");

        tapItem(list, 2);
        // The sheet's favourites entry toggles the favourite off again.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_favorites).performClick();
        settle();
        assertFalse(db.isFavorite("3"));
        assertMessage(reader, "Removed from favourites");
    }

    @Test
    public void noteIsSavedEditedAndDeletedInTheNoteDialog() throws Exception {
        VersesActivity reader = openReader(launchHome());
        // next() is not called again in this test, but comeBack needs the reader's controller, so
        // it is copied here.
        ActivityController<? extends Activity> readerScreen = controller;
        ListView list = reader.findViewById(android.R.id.list);
        BibleDatabase db = BibleDatabase.getInstance(app);

        menu(list, 2, R.id.note);
        // A verse without a note opens the dialog empty, so noteDialog returns an empty string.
        assertEquals("", noteDialog("Remember the well", AlertDialog.BUTTON_POSITIVE));
        // The stored note starts with its text followed by a bar.
        assertTrue(db.getNote(10, 1, 3).startsWith("Remember the well|"));
        // The dialog restarts the reader with gavzIduet 1 after a save.
        comeBack(readerScreen, 1);
        assertMessage(reader, "Note saved");
        assertEquals("Remember the well", text(row(list, 2), R.id.reader_note));

        int noteId = db.findNoteId(10, 1, 3);
        assertTrue(menu(list, 2, R.id.note).contains("Edit note"));
        assertEquals("Remember the well", noteDialog("Remember the well at noon", AlertDialog.BUTTON_POSITIVE));
        // Editing keeps the same note id instead of adding a new note.
        assertEquals(noteId, db.findNoteId(10, 1, 3));
        assertTrue(db.getNote(10, 1, 3).startsWith("Remember the well at noon|"));
        comeBack(readerScreen, 1);
        assertEquals("Remember the well at noon", text(row(list, 2), R.id.reader_note));

        menu(list, 2, R.id.note);
        // The neutral button deletes the note; the dialog then reports 2.
        noteDialog(null, AlertDialog.BUTTON_NEUTRAL);
        assertNull(db.getNote(10, 1, 3));
        comeBack(readerScreen, 2);
        assertMessage(reader, "Note deleted");
        // With no note the row hides its note view.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.reader_note).getVisibility());
    }

    @Test
    public void copiesVerseCommentaryAndNoteAndSharesAsImage() throws Exception {
        HomeActivity home = launchHome();
        readyDatabase().saveNote(10, 1, 1, "Quiet start");
        VersesActivity reader = openReader(home);
        ListView list = reader.findViewById(android.R.id.list);

        menu(list, 0, R.id.copy);
        assertEquals("Book of Dawn 1:1\n" + DAWN_1_1 + "\n\n" + LINK, clip());
        assertMessage(reader, "Copied");
        menu(list, 0, R.id.copycom);
        assertEquals("The opening line sets the scene before anything happens.", clip());
        // 7777 is the id of the Copy note item, which appears only on a verse that has a note.
        assertTrue(menu(list, 0, 7777).contains("Copy note"));
        assertEquals("Quiet start", clip());
        // Verse 3 has neither commentary nor note, so neither copy item is offered.
        List<String> plain = menu(list, 2, 0);
        assertFalse(plain.contains("Copy commentary") || plain.contains("Copy note"));

        menu(list, 0, R.id.share_as_img);
        Intent image = StartApp.nextScreen(app);
        assertEquals(VerseImageActivity.class.getName(), image.getComponent().getClassName());
        // The image screen receives book, chapter, verse and text as separate extras.
        assertEquals("Book of Dawn 1:1 " + DAWN_1_1, image.getStringExtra("b_name") + " " + image.getIntExtra("c_number", 0)
                + ":" + image.getIntExtra("v_number", 0) + " " + image.getStringExtra("v_text"));
    }

    @Test
    public void sharesInTheThreeTextFormats() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ListView list = openReader(launchHome()).findViewById(android.R.id.list);

        menu(list, 0, R.id.share);
        // The share goes through a chooser, with the send intent inside it as EXTRA_INTENT.
        Intent send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Book of Dawn 1:1\n" + DAWN_1_1 + "\n\n" + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        // The WhatsApp item appears only once that package is installed.
        assertFalse(menu(list, 0, 0).contains("Share on WhatsApp"));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        menu(list, 0, R.id.whats);
        Intent toWhatsApp = lastStarted();
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        // For WhatsApp the reference is wrapped in asterisks.
        assertEquals("*Book of Dawn 1:1*\n" + DAWN_1_1 + "\n\n" + LINK, toWhatsApp.getStringExtra(Intent.EXTRA_TEXT));

        menu(list, 0, R.id.face);
        Intent facebook = lastStarted();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook share quotes the verse in curly quotes, followed by the reference.
        assertEquals("\u201C" + DAWN_1_1 + "\u201D Book of Dawn 1:1", facebook
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote"));
    }

    @Test
    public void favouritesListShowsItsVersesOpensTheReaderAndReachesTheOtherScreens() throws Exception {
        shadowOf(launchHome()).clickMenuItem(R.id.menu_fav);
        RightSisters favourites = next(RightSisters.class);
        ListView list = favourites.findViewById(R.id.ntogetYourse);
        // One header row plus two favourites makes 3 rows.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Favourites", ((TextView) row(list, 0)).getText().toString());
        View dawn = row(list, 1);
        assertEquals("Book of Dawn 1: 2", text(dawn, R.id.verse_book, R.id.goutgoinFrom, R.id.kstraighYears));
        assertTrue(text(dawn, R.id.verse_commentary).startsWith("Light comes first"));

        // Removing from the list drops the row, leaving 2.
        assertTrue(menu(list, 2, R.id.fav).contains("Remove from favourites"));
        assertMessage(favourites, "Removed from favourites");
        waitFor(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());

        row(list, 1).performClick();
        VersesActivity reader = next(VersesActivity.class);
        // The reader opened from a favourite highlights that verse's row with qnazejGst.
        assertEquals(reader.getColor(R.color.qnazejGst), background(row(reader.findViewById(android.R.id.list), 1)));

        int[] items = {R.id.menu_notes, R.id.menu_high, R.id.menu_home, R.id.menu_settings};
        Class<?>[] screens = {HeariMight.class, HighlightedVersesActivity.class, HomeActivity.class, WrathPleased.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(favourites).clickMenuItem(items[i]);
            assertEquals(screens[i], nextScreenClass());
        }
    }

    @Test
    public void noteSavedFromTheFavouritesListShowsUnderItsRow() throws Exception {
        shadowOf(launchHome()).clickMenuItem(R.id.menu_fav);
        ListView list = next(RightSisters.class).findViewById(R.id.ntogetYourse);
        waitFor(() -> list.getCount() == 3);
        menu(list, 1, R.id.note);
        noteDialog("Beans along the old wall", AlertDialog.BUTTON_POSITIVE);

        // next() stored the favourites screen's controller, so comeBack returns to it.
        ListView again = comeBack(controller, 1).findViewById(R.id.ntogetYourse);
        waitFor(() -> again.getCount() == 3);
        assertEquals("Beans along the old wall", text(row(again, 1), R.id.verse_note));
        assertTrue(menu(again, 1, 0).contains("Edit note"));
    }

    @Test
    public void favouriteRowReusedForAVerseWithoutANoteOffersNoNoteToCopy() throws Exception {
        HomeActivity home = launchHome();
        readyDatabase().saveNote(10, 1, 2, "Light before the sun");
        shadowOf(home).clickMenuItem(R.id.menu_fav);
        ListView list = next(RightSisters.class).findViewById(R.id.ntogetYourse);
        waitFor(() -> list.getCount() == 3);
        View noted = row(list, 1);
        assertEquals("Light before the sun", text(noted, R.id.verse_note));
        // The row that showed the note is bound to the next favourite (the list has a header), as
        // the list does when it reuses a row.
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(1, noted, list);
        // The reused row must lose the note, so no Copy note is offered.
        assertFalse(menu(list, 1, 0).contains("Copy note"));
    }

    @Test
    public void notesListShowsNoteAndDateAndTakesBackAnEdit() throws Exception {
        HomeActivity home = launchHome();
        readyDatabase().saveNote(10, 2, 3, "After the rain");
        shadowOf(home).clickMenuItem(R.id.menu_notes);
        HeariMight notes = next(HeariMight.class);
        ActivityController<? extends Activity> notesScreen = controller;
        ListView list = notes.findViewById(R.id.ntogetYourse);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Notes", ((TextView) row(list, 0)).getText().toString());
        View note = row(list, 1);
        // A note row joins the reference, the note and today's date in medium format in brackets.
        assertEquals("Book of Dawn 2: 3 After the rain (" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())
                + ")", text(note, R.id.verse_book, R.id.goutgoinFrom, R.id.kstraighYears, R.id.hwivesEvildoi, R.id.mjgrxiUnkind));
        assertTrue(text(note, R.id.verse_commentary).startsWith("Three days of rain"));

        menu(list, 1, R.id.copy);
        assertTrue(clip().startsWith("Book of Dawn 2:3\nRain fell gently"));

        menu(list, 1, R.id.note);
        assertEquals("After the rain", noteDialog("After three days of rain", AlertDialog.BUTTON_POSITIVE));
        comeBack(notesScreen, 1);
        assertMessage(notes, "Note saved");
        assertEquals("After three days of rain", text(row(list, 1), R.id.hwivesEvildoi));

        row(list, 1).performClick();
        // Tapping the note opens the reader at book 1, chapter 2, verse 3.
        assertEquals("1 2 3", readerAt());
    }

    @Test
    public void highlightedListShowsRowsInTheirColoursAndUnmarkDropsOne() throws Exception {
        HomeActivity home = launchHome();
        BibleDatabase db = readyDatabase();
        // Marks verse ids 1 and 7 with two different colours, looked up by name.
        db.toggleMark("1", AppConfig.INSTANCE.lookupColorId("vwrpeBadu"));
        db.toggleMark("7", AppConfig.INSTANCE.lookupColorId("xbecamEighth"));
        db.saveNote(10, 1, 1, "Quiet start");
        shadowOf(home).clickMenuItem(R.id.menu_high);
        HighlightedVersesActivity high = next(HighlightedVersesActivity.class);
        ListView list = high.findViewById(R.id.ntogetYourse);
        waitFor(() -> list.getCount() == 3);
        assertEquals("Highlighted verses", ((TextView) row(list, 0)).getText().toString());
        View first = row(list, 1);
        // Each highlighted row takes its own mark colour.
        assertEquals(high.getColor(R.color.vwrpeBadu), background(first));
        assertEquals(high.getColor(R.color.xbecamEighth), background(row(list, 2)));
        assertEquals("The opening line sets the scene before anything happens.", text(first, R.id.verse_commentary));
        assertEquals("Quiet start", text(first, R.id.verse_note));

        row(list, 2).performClick();
        // The row for verse id 7 opens the reader at book 1, chapter 2, verse 3.
        assertEquals("1 2 3", readerAt());

        assertTrue(menu(list, 1, R.id.mark).contains("Unmark"));
        assertEquals(0, markOf(1));
        assertMessage(high, "Mark removed");
        waitFor(() -> list.getCount() == 2);
        assertEquals(2, list.getCount());
        // The remaining row is verse id 7, whose verse number is 3.
        assertEquals("3", text(row(list, 1), R.id.kstraighYears));
        // Toggling the same colour on a marked verse removes it and returns false, so this proves
        // verse 7 was still marked; afterwards its mark reads 0.
        assertFalse(db.toggleMark("7", AppConfig.INSTANCE.lookupColorId("xbecamEighth")));
        assertEquals(0, markOf(7));
    }

    // ---- the way a person moves through the app ----

    /** Home → Book of Dawn → chapter 1. */
    private VersesActivity openReader(HomeActivity home) throws Exception {
        // The first book, then the first chapter.
        tapItem(home.findViewById(R.id.hrztSkubg), 0);
        TownsInto chapters = next(TownsInto.class);
        tapItem(chapters.findViewById(R.id.cdyizpRbjwx), 0);
        return next(VersesActivity.class);
    }

    /** Starts the screen the last action asked for, as the system would. */
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        Intent intent = StartApp.nextScreen(app);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Replaces the shared controller, which comeBack and some tests read.
        controller = Robolectric.buildActivity(cls, intent).setup();
        // Gives loaders time to fill the new screen.
        settle();
        return cls.cast(controller.get());
    }

    /** Book, chapter and verse of the reader a tap asked for. */
    private String readerAt() {
        Intent open = StartApp.nextScreen(app);
        assertEquals(VersesActivity.class.getName(), open.getComponent().getClassName());
        // Formats the Book, Chap and Ver extras, e.g. 1 2 3, with 0 for any missing extra.
        return open.getIntExtra("Book", 0) + " " + open.getIntExtra("Chap", 0) + " " + open.getIntExtra("Ver", 0);
    }

    /**
     * The note dialog brings back the screen that opened it, as the system would: one still on top
     * of the task gets the intent (onNewIntent), one that finished is made anew.
     */
    private Activity comeBack(ActivityController<? extends Activity> screen, int result) throws Exception {
        // The note dialog's start request is the last one recorded.
        Intent back = lastStarted();
        assertEquals(screen.get().getClass().getName(), back.getComponent().getClassName());
        // gavzIduet carries the dialog's result: 1 after a save, 2 after a delete.
        assertEquals(result, back.getIntExtra("gavzIduet", 0));
        ActivityController<? extends Activity> shown = screen.get().isFinishing()
                ? Robolectric.buildActivity(screen.get().getClass(), back).setup() : screen.newIntent(back);
        idle(400);
        settle();
        return shown.get();
    }

    /** Types into the open note dialog (null: leaves it) and presses a button; returns what it held. */
    private static String noteDialog(String text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.note_text);
        // Read before typing, so callers can check the text that was stored before the edit.
        String held = field.getText().toString();
        if (text != null) field.setText(text);
        dialog.getButton(button).performClick();
        idle();
        return held;
    }

    /** Taps a row's menu button and picks itemId in the context menu (0: none); returns its titles. */
    private static List<String> menu(ListView list, int position, int itemId) throws Exception {
        View button = row(list, position).findViewById(R.id.reader_options);
        (button != null ? button : row(list, position).findViewById(R.id.verse_menu)).performClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        List<String> titles = new ArrayList<>();
        int pick = -1;
        // Every title is collected, even when a pick is made, so callers can check what was
        // offered.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            titles.add(item.getTitle().toString());
            if (item.getItemId() == itemId) pick = i;
        }
        // The click passes a null view, which is enough for the menu to handle the chosen
        // position.
        if (pick >= 0) items.performItemClick(null, pick, pick);
        else dialog.dismiss();
        settle();
        return titles;
    }

    private static void tapItem(AbsListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        settle();
    }

    private static View row(AbsListView list, int position) throws Exception {
        // Child indexes count from the first visible row, so the wait and the lookup both subtract
        // it.
        waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of a row's views, joined by spaces. */
    private static String text(View row, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) all.append(all.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return all.toString();
    }

    private static int background(View row) {
        // Expects a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private String clip() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private int markOf(int verseId) {
        // Column 0 is the verse id; the mark is read from the mark column.
        try (Cursor c = BibleDatabase.getInstance(app).getMarkedVerses()) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                if (c.getInt(0) == verseId) return c.getInt(c.getColumnIndexOrThrow("mark"));
            }
        }
        // 0 means the verse has no mark.
        return 0;
    }

    /** The last thing the app asked to start (a share, a chooser, a screen). */
    private Intent lastStarted() {
        Intent last = null;
        // Drains every recorded start, keeping only the last one; null if nothing was started.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) last = started;
        return last;
    }

    /** A message (snackbar) with this text shows on the screen. */
    private static void assertMessage(Activity screen, String text) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Polls up to 100 rounds of a 10 ms real sleep and idle(50), since the snackbar can appear
        // after loader work.
        for (int i = 0; i < 100 && !StartApp.visibleTexts(decor).contains(text); i++) {
            Thread.sleep(10);
            idle(50);
        }
        // The failure message lists every visible text on the screen.
        assertTrue(text + " in " + StartApp.visibleTexts(decor), StartApp.visibleTexts(decor).contains(text));
    }

    /** Lets the loaders' threads finish and the main looper run what they post. */
    private static void settle() throws Exception {
        // Ten rounds of a real 10 ms sleep followed by idle(40), so work from other threads and
        // the posts it makes both get done.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            idle(40);
        }
    }
}
