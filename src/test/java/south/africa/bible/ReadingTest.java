/*
 * Robolectric tests over the reading screens: the home book grid with its tabs, the chapter grid,
 * the verse reader with its menus and search, and the content provider. The home, chapterGrid and
 * reader helpers each reach a screen by tapping through the one before it. They open the next
 * activity from the intent StartApp.nextScreen returns and wait until its list has rows, so every
 * test starts from the launcher. hop reduces an intent to screen, book and chapter, so routes
 * compare as short strings. Background loads and filters are awaited through waitFor on counts,
 * children or cursor identity, and saved choices are checked in the preferences fetched before
 * each test.
 */
package south.africa.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.siriodistri.TownsInto;
import south.africa.bible.siriodistri.VersesActivity;

/** Reading: home book grid, chapter grid, the chapter reader and the content provider. */
public class ReadingTest extends AppTest {

    /**
     * Verses 1 and 3 of the first chapter of the first book, as the reader rows show them.
     */
    private static final String V1 = "Before the first morning the valley lay quiet under a grey sky.";
    private static final String V3 = "The shepherd counted his sheep and found that none was missing.";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = AppConfig.INSTANCE.getPreferences(app);
    }

    @Test
    public void homeTabsShowTheirBooksAndTheLastTabIsRemembered() throws Exception {
        HomeActivity home = home();
        AdapterView<?> grid = home.findViewById(R.id.hrztSkubg);
        // A tap on a tab loads its four books and saves the tab's id as lastTab.
        home.findViewById(R.id.znightsMghw).performClick();
        waitFor(() -> grid.getCount() == 4);
        assertEquals("[Letter of Harvest]", cell(grid, 0));
        assertEquals("znightsMghw", prefs.getString("lastTab", null));
        click(grid, 2);
        // This tab starts at Letter of Harvest, which is book 5, so position 2 is book 7 and that
        // number is saved as lastBook.
        assertEquals(7, prefs.getInt("lastBook", 0));
        home.findViewById(R.id.xpushedRooting).performClick();
        waitFor(() -> "[Book of Dawn]".equals(cell(grid, 0)));
        assertEquals(4, grid.getCount());

        // A new home screen opens on the saved tab, xpushedRooting, whose fourth cell is Book of
        // Lamps.
        AdapterView<?> again = home().findViewById(R.id.hrztSkubg);
        waitFor(() -> again.getCount() == 4);
        assertEquals("[Book of Lamps]", cell(again, 3));
    }

    @Test
    public void aBookOpensItsChapterGridAndBackAsksToExit() throws Exception {
        HomeActivity home = home();
        click(home.findViewById(R.id.hrztSkubg), 1);
        // Position 1 of the tab shown at first opens book 2.
        assertEquals("TownsInto 2 Book of Rivers", hop(StartApp.nextScreen(app)));

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // No closes the dialog and keeps home open. Yes finishes it and saves isRunning as false.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("isRunning", true));
    }

    @Test
    public void chapterGridMarksTheLastChapterOpensTheReaderAndTheBookList() throws Exception {
        AbsListView grid = chapterGrid(0).findViewById(R.id.cdyizpRbjwx);
        assertEquals("[1, 2, 3]", StartApp.visibleTexts(grid).toString());
        // No chapter is checked before one has been read.
        assertEquals(AdapterView.INVALID_POSITION, grid.getCheckedItemPosition());
        click(grid, 1);
        // Position 1 opens chapter 2 of the book's 3.
        assertEquals("VersesActivity 1 Book of Dawn 2/3", hop(StartApp.nextScreen(app)));

        TownsInto again = chapterGrid(0);
        AbsListView marked = again.findViewById(R.id.cdyizpRbjwx);
        // The reopened grid checks index 1, the chapter last opened.
        waitFor(() -> marked.getCheckedItemPosition() == 1);
        again.findViewById(R.id.xsworddaFeeble).performClick();
        ListView books = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The books dialog lists all 8 books and checks the current book at index 0. Picking one
        // opens that book's grid and finishes this one.
        assertEquals(8, books.getCount());
        assertEquals(0, books.getCheckedItemPosition());
        click(books, 4);
        assertEquals("TownsInto 5 Letter of Harvest", hop(StartApp.nextScreen(app)));
        assertTrue(again.isFinishing());
    }

    @Test
    public void readerShowsVersesWithSubheadingsCommentaryNotesAndTheirToggles() throws Exception {
        home();
        // The note saved here shows as the last text in the row of verse 3.
        BibleDatabase.getInstance(app).saveNote(10, 1, 3, "Count them again");
        VersesActivity reader = reader(0, 0);
        ListView list = reader.findViewById(android.R.id.list);
        assertEquals(4, list.getCount());
        assertEquals("[The Quiet Valley, 1, " + V1 + ", The opening line sets the scene before anything happens.]", row(list, 0));
        assertEquals("[3, " + V3 + ", Count them again]", row(list, 2));

        // Each toggle hides its part of the rows (commentary, notes, numbers) and saves its flag
        // as false; the row count stays 4.
        for (int toggle : new int[]{R.id.comments, R.id.notes, R.id.numbers}) reader.findViewById(toggle).performClick();
        waitFor(() -> list.getCount() == 4 && list.getChildCount() > 0);
        assertEquals("[The Quiet Valley, " + V1 + "]", row(list, 0));
        assertEquals("[" + V3 + "]", row(list, 2));
        assertFalse(prefs.getBoolean("showComments", true) || prefs.getBoolean("showNotes", true)
                || prefs.getBoolean("showNumbers", true));
    }

    @Test
    public void readerDialogsChaptersTextSizeAndTheTenthBackPress() throws Exception {
        VersesActivity reader = reader(0, 0);
        reader.findViewById(R.id.xsworddaFeeble).performClick();
        // Index 2 opens chapter 3 of 3 and finishes the current reader.
        click(chapterNumbers(), 2);
        Intent third = StartApp.nextScreen(app);
        assertEquals("VersesActivity 1 Book of Dawn 3/3", hop(third));
        assertTrue(reader.isFinishing());

        VersesActivity other = open(VersesActivity.class, third);
        shadowOf(other).clickMenuItem(R.id.chapters);
        assertEquals(3, chapterNumbers().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        other.findViewById(R.id.text).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 3);
        // List index 3 is saved as fontSize 3, and the reader opened next has a font scale of 1.3.
        assertEquals(3, prefs.getInt("fontSize", 0));
        Intent same = StartApp.nextScreen(app);
        assertEquals("VersesActivity 1 Book of Dawn 3/3", hop(same));
        assertTrue(other.isFinishing());
        assertEquals(1.3f, open(VersesActivity.class, same).getResources().getConfiguration().fontScale, 0.001f);

        // Nine readers in a row finish on a back press. The tenth back press shows the exit dialog
        // instead, so AppState.exitPressCount is shared across instances. No resets it to 0 and
        // finishes the reader.
        for (int i = 1; i < 10; i++) {
            VersesActivity screen = open(VersesActivity.class, same);
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        VersesActivity tenth = open(VersesActivity.class, same);
        tenth.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && !tenth.isFinishing());
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, AppState.exitPressCount);
        assertTrue(tenth.isFinishing());
    }

    @Test
    public void nightModeFromTheMenusIsSavedAndApplied() throws Exception {
        // Each menu's night item saves the new mode as modType and sets it as the default night
        // mode. On the chapter grid that follows, the item reads Day mode.
        night(home(), AppCompatDelegate.MODE_NIGHT_YES);
        TownsInto chapters = chapterGrid(0);
        assertEquals("Day mode", menuItem(chapters, R.id.menu_night).getTitle().toString());
        night(chapters, AppCompatDelegate.MODE_NIGHT_NO);
        night(reader(0, 0), AppCompatDelegate.MODE_NIGHT_YES);
    }

    /** The night item of a screen's menu: the new mode is saved as modType and applied. */
    private void night(Activity screen, int mode) {
        shadowOf(screen).clickMenuItem(R.id.menu_night);
        assertEquals(mode, prefs.getInt("modType", 0));
        assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void providerAnswersEveryUri() {
        BibleDatabase database = readyDatabase();
        EffectDecisio uris = EffectDecisio.getInstance();
        // The 8 books split into 4 old and 4 new, and favorites start with 2 rows while notes and
        // marks start with none.
        assertEquals(8, count(uris.booksUri, null, null));
        assertEquals(4, count(uris.booksOldUri, null, null));
        assertEquals(4, count(uris.booksNewUri, null, null));
        assertEquals(3, count(uris.chaptersUri, null, "1"));
        assertEquals(6, count(uris.versesUri, "3", "4"));
        assertEquals(2, count(uris.favoritesUri, null, null));
        assertEquals(0, count(uris.notesUri, null, null) + count(uris.markedUri, null, null));

        database.saveNote(40, 3, 6, "A light far away");
        database.toggleMark("3", 2);
        assertEquals(1, count(uris.notesUri, null, null));
        assertEquals(1, count(uris.markedUri, null, null));
        // A path the provider does not know gives a null cursor.
        assertNull(app.getContentResolver().query(Uri.parse("content://south.africa.bible/other"), null, null, null, null));
    }

    // ---- the rules ----

    @Test
    public void swipesCycleTheTabsBothWays() throws Exception {
        AdapterView<?> grid = home().findViewById(R.id.hrztSkubg);
        for (String tab : new String[]{"xpushedRooting", "znightsMghw", "qprotestKcfh"}) {
            // A drag from x 300 to 20 steps to the next tab and wraps from the last tab to the
            // first. The reverse drag steps back and wraps the other way.
            swipe(grid, 300, 20);
            assertEquals(tab, prefs.getString("lastTab", null));
        }
        for (String tab : new String[]{"znightsMghw", "xpushedRooting", "qprotestKcfh"}) {
            swipe(grid, 20, 300);
            assertEquals(tab, prefs.getString("lastTab", null));
        }
        // Waits for the 8 books of the first tab, so the short drag is tested on a settled grid.
        waitFor(() -> grid.getCount() == 8);
        // A 40 px drag changes nothing.
        swipe(grid, 300, 260); // too short for a swipe
        assertEquals("qprotestKcfh", prefs.getString("lastTab", null));
    }

    @Test
    public void chapterNavigationCrossesBookEndsAndStopsAtTheFirstChapter() throws Exception {
        // Next on chapter 3 of 3 crosses to chapter 1 of book 2 and stores "1" under a key made
        // from "last" plus the book's name.
        reader(0, 2).findViewById(R.id.next).performClick();
        Intent next = StartApp.nextScreen(app);
        assertEquals("VersesActivity 2 Book of Rivers 1/2", hop(next));
        assertEquals("1", prefs.getString("lastBook of Rivers", null));

        ListView rivers = open(VersesActivity.class, next).findViewById(android.R.id.list);
        // On the reader's list, a left-to-right drag goes to the previous chapter (here back
        // across the book end) and a right-to-left drag goes to the next.
        swipe(rivers, 20, 300);
        assertEquals("VersesActivity 1 Book of Dawn 3/3", hop(StartApp.nextScreen(app)));
        swipe(rivers, 300, 20);
        assertEquals("VersesActivity 2 Book of Rivers 2/2", hop(StartApp.nextScreen(app)));

        reader(0, 0).findViewById(R.id.prev).performClick();
        // No screen opens before the first chapter of the first book, nor after chapter 2 of 2 of
        // book index 7.
        assertNull(StartApp.nextScreen(app));
        reader(7, 1).findViewById(R.id.next).performClick();
        assertNull(StartApp.nextScreen(app));
    }

    @Test
    public void searchFilterTakesOneLetterAsTheChapterAndTwoAsASearch() throws Exception {
        VersesActivity reader = reader(0, 0);
        ListView list = reader.findViewById(android.R.id.list);
        MenuItem item = menuItem(reader, R.id.qwhitewaPlayin);
        // Keeps the current cursor so a reload can be spotted by a change of identity.
        Cursor loaded = cursor(list);
        item.expandActionView(); // the empty search view reloads the chapter
        waitFor(() -> cursor(list) != loaded);
        SearchView search = (SearchView) item.getActionView();

        search(search, list, "q"); // a search would find verse 1 only
        assertEquals(4, list.getCount());
        // Two letters search without regard to case: "SH" and later "sh" both match only
        // "shepherd" in verse 3.
        search(search, list, "SH");
        assertEquals(1, list.getCount());
        assertEquals("[3, " + V3 + "]", row(list, 0));
        assertFalse(noResultsSeen(reader, list));
        search(search, list, "zq");
        assertEquals(0, list.getCount());
        // With no rows, the empty text shows below the list.
        assertTrue(noResultsSeen(reader, list));
        // An empty query reloads the whole chapter.
        search(search, list, "");
        assertEquals(4, list.getCount());

        // The search keeps filtering after the toggle swaps in a new adapter.
        reader.findViewById(R.id.numbers).performClick(); // a new adapter
        waitFor(() -> list.getCount() == 4);
        search(search, list, "sh");
        assertEquals(1, list.getCount());
    }

    // ---- helpers ----

    /** Whether "no verse has these words" can be seen: shown, and not all behind the rows. */
    private static boolean noResultsSeen(Activity reader, ListView list) {
        View empty = reader.findViewById(android.R.id.empty);
        idle(50);
        // The last child is null when the list is empty. Otherwise the empty view counts as seen
        // only if its bottom lies below the last row's bottom.
        View last = list.getChildAt(list.getChildCount() - 1);
        return empty.isShown() && (last == null || last.getBottom() < empty.getBottom());
    }

    /** The app from its launcher, its books loaded. */
    private HomeActivity home() throws Exception {
        HomeActivity home = launchHome();
        AdapterView<?> grid = home.findViewById(R.id.hrztSkubg);
        waitFor(() -> grid.getCount() > 0);
        return home;
    }

    /** Home → the book at this grid position → its chapter grid. */
    private TownsInto chapterGrid(int book) throws Exception {
        click(home().findViewById(R.id.hrztSkubg), book);
        TownsInto chapters = open(TownsInto.class, StartApp.nextScreen(app));
        AdapterView<?> grid = chapters.findViewById(R.id.cdyizpRbjwx);
        waitFor(() -> grid.getChildCount() > 0);
        return chapters;
    }

    /** Home → book → chapter grid → the chapter at this position → the reader, its verses loaded. */
    private VersesActivity reader(int book, int chapter) throws Exception {
        click(chapterGrid(book).findViewById(R.id.cdyizpRbjwx), chapter);
        VersesActivity reader = open(VersesActivity.class, StartApp.nextScreen(app));
        ListView list = reader.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return reader;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }

    /** A tap on the cell at this position, scrolled into view first. */
    private static void click(AdapterView<?> grid, int position) {
        // setSelection scrolls the position into view, so its child index is position minus the
        // first visible one; for example, position 5 with 3 first visible is child 2.
        grid.setSelection(position);
        idle(50);
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idle(50);
    }

    private static void swipe(View view, float fromX, float toX) {
        // Only a down at fromX and an up at toX, 100 ms apart at y 100, are sent, with no move
        // events in between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 100, 0));
        idle(100);
    }

    /** The screen an intent opens, its book and, for the reader, chapter/chapter count. */
    private static String hop(Intent intent) {
        // Drops everything up to the last dot of the class name; a reader intent gives, for
        // example, "VersesActivity 1 Book of Dawn 2/3".
        String hop = intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + intent.getIntExtra("Book", 0) + " " + intent.getStringExtra("BookName");
        return intent.hasExtra("Chap") ? hop + " " + intent.getIntExtra("Chap", 0) + "/" + intent.getIntExtra("ChapQuant", 0) : hop;
    }

    private static Cursor cursor(ListView list) {
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }

    /** Types the query; the filter (for no text, the loader) runs on a background thread. */
    private static void search(SearchView search, ListView list, String query) throws InterruptedException {
        Cursor before = cursor(list);
        // false sets the text without submitting, so only the text change drives the filter.
        search.setQuery(query, false);
        waitFor(() -> cursor(list) != before);
    }

    private static String row(ListView list, int position) {
        list.setSelection(position);
        idle(50);
        return cell(list, position);
    }

    private static String cell(AdapterView<?> grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // Null when the position is off screen.
        return cell == null ? null : StartApp.visibleTexts(cell).toString();
    }

    private static MenuItem menuItem(Activity activity, int id) {
        idle(50);
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    /** The grid of the chapters dialog (its custom view). */
    private static AbsListView chapterNumbers() {
        // The chapters grid is the first child of the dialog's custom frame.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        return (AbsListView) custom.getChildAt(0);
    }

    private int count(Uri uri, String selection, String sortOrder) {
        // try-with-resources closes each cursor after it has been counted.
        try (Cursor c = app.getContentResolver().query(uri, null, selection, null, sortOrder)) {
            return c.getCount();
        }
    }
}
