/*
 * Shows a scrolling list of verses read through a CursorLoader from the Uri in EffectDecisio's
 * favoritesUri, with a large title header above the rows and a centered progress overlay until the
 * first result arrives. An anonymous VerseAdapter subclass fills each row: it sets the background
 * from the row's mark code, shows optional commentary and note text, and wires clicks that open
 * the chapter, open the context menu or share the verse. The long-press context menu and a color
 * bottom sheet toggle favorites and marks, share, copy or open the note editor. showColorSheet
 * passes the chosen verse to the sheet's click handler, lusedOvch, through SharedPreferences keys,
 * so the sheet must be shown before its buttons are handled. Almost every change ends by
 * restarting loader 112, which reloads the cursor and rebinds the rows.
 */
package south.africa.bible.siriodistri;

import android.content.ClipData;
import south.africa.bible.activities.HighlightedVersesActivity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapter.VerseAdapter;
import adapter.VerseAdapter.ViewHolder;
import notes.NoteEditor;

import south.africa.bible.BaseActivity;
import south.africa.bible.AppState;
import south.africa.bible.R;
import south.africa.bible.HomeActivity;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

public class RightSisters
        extends
        BaseActivity
        implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns and view ids pair by index for VerseAdapter: "texto" binds to tguideUnchang,
     * "numero" to kstraighYears and "capitulo" to goutgoinFrom, so both arrays must keep the same
     * length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.tguideUnchang, R.id.kstraighYears, R.id.goutgoinFrom};
    /**
     * Background of unmarked rows, read once in onCreate; it is the target color when a mark is
     * cleared, the fallback prior color in lusedOvch, and the value onCreateContextMenu compares a
     * row's background against to pick the mark item's title.
     */
    private int defaultColor;
    private TextView titleView;
    private VerseAdapter listAdapter;
    private ListView listView;
    /**
     * List position from the "Ver" intent extra; 0 leaves the list at its top.
     */
    private int scrollToVerse;
    /**
     * Shared by the adapter's getView and onContextItemSelected, both of which reload it from
     * listAdapter before reading columns; onDestroy closes whatever it last held.
     */
    private Cursor cursor;
    private int fontSize;
    /**
     * Overlay holding the progress bar, laid over the whole content view and hidden in
     * onLoadFinished.
     */
    private RelativeLayout loadingLayout;
    /**
     * Becomes true only when the note editor is opened from this screen, so onDestroy knows
     * whether to release it.
     */
    private boolean notesChanged;
    /**
     * At most one color sheet is referenced at a time; it is dismissed and nulled on a sheet
     * click, in onPause and in onDestroy.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Points at this activity; used as the LoaderManager owner and for the isFinishing check
     * before a sheet is shown.
     */
    private AppCompatActivity owner;
    private ViewGroup rootView;
    /**
     * Holder of the row most recently bound in getView; cleared in onDestroy.
     */
    private ViewHolder viewHolder;

    /**
     * Handles the clicks of the color sheet and the verse bottom menu.
     *
     * @param v clicked View
     */
    public void lusedOvch(View v) {

        // The sheet is closed and dropped before acting, so showColorSheet builds a fresh one next
        // time and no stale dialog stays open while the chooser, note editor or another screen
        // opens.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These keys are the ones showColorSheet writes, so they describe the verse whose sheet
        // was opened; the fallbacks ("1", 0, empty text, defaultColor) apply only when nothing has
        // been stored yet.
        String idVerse = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("kstraighYearsber", "1");
        String verseText = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", defaultColor);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        // The saved position comes from the context menu info, which counts the header row, so it
        // addresses the same list child that was long-pressed.
        View rowView = appConfig.getRowView(position, listView);
        // Built once before the branch test although only the share branch uses it.
        String verseForShare =
                appConfig.buildShareText(context, "Other", bookName, String.valueOf(chapter),
                        verseNumber,
                        verseText);

        // Colores
        if (v.getId() == R.id.gray) {
            // Each color button follows this pattern with its own color key: when toggleMark
            // returns true the row animates over 300 ms from priorColor to the chosen color and a
            // confirmation shows; when it returns false the row animates back from that color to
            // priorColor with no message.
            if (database.toggleMark(idVerse, appConfig.lookupColorId("gforcedDoorst"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "gforcedDoorst"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "gforcedDoorst"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.blue) {
            // Same toggle-and-animate pattern as the gray button, keyed by "ranakZrqot".
            if (database.toggleMark(idVerse, appConfig.lookupColorId("ranakZrqot"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "ranakZrqot"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "ranakZrqot"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.pink) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("kswordJosephs"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "kswordJosephs"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "kswordJosephs"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.skyblue) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("aifgVtije"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "aifgVtije"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "aifgVtije"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.marineblue) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("zofqwaOesyn"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "zofqwaOesyn"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "zofqwaOesyn"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.yellow) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("vwrpeBadu"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "vwrpeBadu"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "vwrpeBadu"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.green) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("xbecamEighth"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "xbecamEighth"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "xbecamEighth"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.orange) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("beveryonTitus"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "beveryonTitus"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "beveryonTitus"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.violet) {
            if (database.toggleMark(idVerse, appConfig.lookupColorId("sroughePunis"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "sroughePunis"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "sroughePunis"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.brown) {
            // Last color branch; the branches below handle notes, image share, text share, copy
            // and favorites instead of colors.
            if (database.toggleMark(idVerse, appConfig.lookupColorId("vpilateLazarus"))) {
                appConfig.animateRowColor(context, rowView, priorColor,
                        appConfig.resolveColor(context, "vpilateLazarus"), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)),
                        "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView,
                        appConfig.resolveColor(context, "vpilateLazarus"),
                        priorColor, 300, 0);
            }
        } else if (v.getId() == R.id.zpoiwHayb) { // Notas
            // analytics can be null, so every event log in this class is guarded the same way.
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // The stored id is a string and is parsed here, so it must hold an integer;
            // notesChanged is set so onDestroy releases the editor.
            NoteEditor.instance.open(this, Integer.parseInt(idVerse), 1);
            notesChanged = true;
        } else if (v.getId() == R.id.jgrzmhObqew) { // Imagen
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The book's chapter count is looked up from the stored book id and passed along with
            // the verse text, reference and the current share style.
            appConfig.openDailyVerse(context, "Verse", database.getChapterCount(bookId), verseText,
                    bookName, verseNumber, chapter, bookId, appConfig.getShareStyle(context));
        } else if (v.getId() == R.id.tjpnEuphra) { // Compartir
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the receiving app;
            // the subject and chooser title come from string resources.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ywxtmhWdpi));
            sendIntent.putExtra(Intent.EXTRA_TEXT, verseForShare);
            sendIntent.setType("text/plain");
            startActivity(
                    Intent.createChooser(sendIntent, getResources().getString(R.string.fmoabitVineg)));
        } else if (v.getId() == R.id.ffifteenTwxkn) { // Copy
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // The clipboard service can be null, in which case nothing is copied and no message
            // shows; this button copies the raw verse text, unlike the context menu's copy which
            // copies the formatted share text.
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip =
                        ClipData.newPlainText(getResources().getText(R.string.app_name),
                                verseText);
                clipboard.setPrimaryClip(clip);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                        "SHORT", 0);
            }
        } else if (v.getId() == R.id.gneckDelight) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // The boolean from toggleFavorite selects which of the two favorite messages is shown.
            if (database.toggleFavorite(idVerse)) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)),
                        "SHORT", 1);
            } else {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)),
                        "SHORT", 1);
            }
        }

        // Regenera lista
        v.setSelected(true);

        // Runs after every branch, including share and copy, so the list is always reloaded from
        // loader 112 once the sheet is used.
        LoaderManager.getInstance(
                owner).restartLoader(112, null, RightSisters.this);
    }

    /**
     * Saves the long-pressed verse's id, list position, current background color, chapter, book
     * id, number, text and book name to preferences for lusedOvch, then builds and shows the color
     * bottom sheet.
     */
    public void showColorSheet(String id, int position, int color, String number, String text,
                               String nombre, final int capitulo, final int id_libro) {

        // The preference writes and dialog work are posted to the main thread, so callers on any
        // thread get the dialog built there.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // apply() writes to disk asynchronously, but the in-memory values are
                        // visible at once, so lusedOvch reads the new verse even if tapped
                        // immediately.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ver_id_color", id);
                        editor.putInt("ver_position_color", position);
                        editor.putInt("ver_prior_color", color);
                        editor.putInt("ver_capitulo", capitulo);
                        editor.putInt("ver_id_libro", id_libro);
                        editor.putString("kstraighYearsber", number);
                        editor.putString("ver_text", text);
                        editor.putString("ver_nombre_libro", nombre);
                        editor.apply();

                        View sheetView;
                        // Devices at API 21 or later inflate one sheet layout and older ones
                        // another.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            sheetView = getLayoutInflater().inflate(R.layout.reward_agains, null);
                        } else {
                            sheetView = getLayoutInflater().inflate(R.layout.balaam_togethe, null);
                        }

                        // A new dialog is created on every call and replaces any earlier
                        // reference.
                        bottomSheet = new BottomSheetDialog(RightSisters.this);
                        bottomSheet.setContentView(sheetView);

                        // Showing a dialog on an activity that is finishing can fail for lack of a
                        // valid window, so the sheet is shown only while owner is alive.
                        if (owner != null) {
                            if (!owner.isFinishing()) {
                                bottomSheet.show();
                            }
                        }
                    }
                });
    }

    /**
     * Resets the output Cursor.
     *
     * @param loader Loader&lt;Cursor&gt;
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // swapCursor returns the previous cursor, which is closed here once the adapter no longer
        // uses it.
        if (listAdapter != null) {
            final Cursor c = listAdapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Creates the loader.
     *
     * @param id   int
     * @param args @Nullable Bundle
     * @return CursorLoader
     */
    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(final int id, @Nullable final Bundle args) {

        // The id and args are ignored, so every restart of loader 112 queries the same Uri.
        final Uri baseUri = EffectDecisio.getInstance().favoritesUri;

        // No projection, selection or sort order is passed, so the provider behind the Uri decides
        // the columns and row order.
        return new CursorLoader(context, baseUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(@NonNull final MenuItem item) {
        // The header added in onCreate takes list position 0, so a long-pressed row at position p
        // maps to cursor row p - 1; for example the first verse at position 1 reads cursor row 0.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        // Moves the "cursor" to requested row, corrected
        cursor = listAdapter.getCursor();
        cursor.moveToPosition(position - 1);

        // An empty result leaves the item to the default handler.
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        // Each row's root is a LinearLayout whose tag holds the ViewHolder set by the adapter, so
        // the displayed texts can be read back from the row itself.
        final LinearLayout targetView = (LinearLayout) info.targetView;
        final ViewHolder viewHolder = (ViewHolder) targetView.getTag();
        final TextView numero = viewHolder.number;
        final TextView texto = viewHolder.text;
        final TextView comentario = viewHolder.commentary;
        final TextView note = viewHolder.note;
        final TextView chapter = viewHolder.chapter;
        final TextView libro = viewHolder.book;

        // info.id is the adapter's row id, used as the verse id for favorite, mark and note calls.
        final String id = String.valueOf(info.id);
        final String numberVerse = String.valueOf(numero.getText());
        // getView shows the chapter as "N:", so the colon is stripped to get a number again; for
        // example "12:" becomes "12", which is later parsed as an int.
        final String chapterVerse = String.valueOf(chapter.getText()).replace(":", "");
        final String textVerse = String.valueOf(texto.getText());
        final String nameBook = String.valueOf(libro.getText());
        final String commentary = String.valueOf(comentario.getText());
        final String notes = String.valueOf(note.getText());

        // Three share texts are built from the same reference: "FB" for the Facebook dialog,
        // "Other" for the chooser and copy, "WA" for the com.whatsapp package.
        final String verseForFB =
                appConfig.buildShareText(context, "FB", nameBook, chapterVerse, numberVerse, textVerse);
        final String verseForShare =
                appConfig.buildShareText(context, "Other", nameBook, chapterVerse, numberVerse, textVerse);
        final String verseForWhatsapp =
                appConfig.buildShareText(context, "WA", nameBook, chapterVerse, numberVerse, textVerse);

        final int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // Toggles the favorite state and reports which way it went, then reloads so the row
            // reflects it.
            if (database.toggleFavorite(id)) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)),
                        "SHORT", 1);
            } else {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)),
                        "SHORT", 1);
            }

            LoaderManager.getInstance(
                    owner).restartLoader(112, null, this);
            return true;

        } else if (itemId == R.id.mark) {
            // getView sets every row background with setBackgroundColor, which installs a
            // ColorDrawable, so this cast reads the row's current color.
            final int colorBackground = ((ColorDrawable) targetView.getBackground()).getColor();
            final String colorToMark =
                    cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            final int id_libro = Integer.parseInt(
                    cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // A mark of "0" means the verse is unmarked, so the color sheet opens to choose one;
            // any other value clears the mark with code 0 and fades the row back to defaultColor.
            if (colorToMark.equals("0")) {
                showColorSheet(id, position, colorBackground, numberVerse, textVerse, nameBook,
                        Integer.parseInt(chapterVerse), id_libro);
            } else {
                database.toggleMark(id, 0);
                appConfig.animateRowColor(context, targetView, colorBackground, defaultColor, 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yojdiAlexan)),
                        "SHORT", 3);
            }
            // Reloaded in both cases, so the mark change shows in the rebound rows.
            LoaderManager.getInstance(
                    owner).restartLoader(112, null, this);
            return true;

        } else if (itemId == R.id.share) {
            // Same plain-text chooser share as the bottom sheet, using the "Other" share text.
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ywxtmhWdpi));
            sendIntent.putExtra(Intent.EXTRA_TEXT, verseForShare);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.fmoabitVineg)));
            return true;

        } else if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor's "libro" column, positioned on this row above,
            // and drives the chapter count lookup.
            final int cursorIdBook = Integer.parseInt(
                    cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            appConfig.openDailyVerse(context, "Verse", database.getChapterCount(cursorIdBook), textVerse,
                    nameBook, numberVerse, Integer.parseInt(chapterVerse), cursorIdBook,
                    appConfig.getShareStyle(context));
            return true;

        } else if (itemId == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }
            // The Facebook share carries the "FB" verse text as a quote and a store link built
            // from this app's package name with referrer parameters.
            final ShareLinkContent content =
                    new ShareLinkContent.Builder().setQuote(verseForFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                    + getPackageName()))
                            .build();
            final ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;

        } else if (itemId == R.id.whats) {
            //whatsapp
            if (appConfig.isWhatsAppInstalled(context)) {
                // If the com.whatsapp activity cannot be found the exception is dropped; the item
                // counts as handled either way, and nothing happens when that app is not detected.
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    final Intent sendIntentToWhat = new Intent();
                    sendIntentToWhat.setAction(Intent.ACTION_SEND);
                    // setPackage sends the intent straight to that package without a chooser.
                    sendIntentToWhat.setPackage("com.whatsapp");
                    sendIntentToWhat.putExtra(Intent.EXTRA_TEXT, verseForWhatsapp);
                    sendIntentToWhat.setType("text/plain");
                    startActivity(sendIntentToWhat);
                } catch (android.content.ActivityNotFoundException ignored) {
                }
            }
            return true;

        } else if (itemId == R.id.note) {
            // Opens the note editor for this verse id and flags notesChanged for release in
            // onDestroy.
            NoteEditor.instance.open(this, Integer.parseInt(id), 1);
            notesChanged = true;
            return true;

        } else if (itemId == R.id.copy) {
            // Copies the formatted share text, not only the verse text.
            final ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                final ClipData clip =
                        ClipData.newPlainText(getResources().getText(R.string.app_name),
                                verseForShare);
                clipboard.setPrimaryClip(clip);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.copycom) {
            // Nothing is copied when the row's commentary view is empty.
            if (!commentary.equals("")) {
                final ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    final ClipData clip =
                            ClipData.newPlainText(getResources().getText(R.string.app_name),
                                    commentary);
                    clipboard.setPrimaryClip(clip);
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                            "SHORT", 0);
                }
            }
            return true;

        } else if (itemId == 7777) { // Copy note
            // Item 7777 exists only when onCreateContextMenu added it for a row with a note; it
            // copies the note text shown in the row.
            final ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                final ClipData clip =
                        ClipData.newPlainText(getResources().getText(R.string.app_name), notes);
                clipboard.setPrimaryClip(clip);
                appConfig
                        .showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)),
                                "SHORT", 0);
            }
            return true;
        }
        // Unknown items fall through to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Setup order matters: the loader started below delivers through onLoadFinished, which
        // needs listAdapter, loadingLayout and rootView assigned later in this method.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imytx_musicm);

        AppState.screenMode = 0;

        // Kept so inner classes and loader calls can refer to this activity as owner.
        owner = this;

        // appConfig and context are inherited and prepare the window before the rest of the UI is
        // built.
        appConfig.setupWindow(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The custom action bar view carries the title TextView; the default title is turned
            // off so only this view shows.
            View viewActionBar =
                    LayoutInflater.from(this).inflate(R.layout.destruc_uprig, null);

            titleView = viewActionBar.findViewById(R.id.xsworddaFeeble);

            actionBar.setCustomView(viewActionBar);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null) {
            analytics.logScreen(this, "Favorites");
        }

        // The screen title and the list header below use the same string resource.
        titleView.setText(getResources().getString(R.string.cebiasapBethle));

        // The saved font size defaults to an integer parsed from a string resource; onResume turns
        // it into a scale factor.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        // The text mode stored in shared AppState is read by getView to format each verse.
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");

        // initLoader registers loader 112 and forceLoad starts the query at once; later reloads
        // use restartLoader with the same id.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Colors
        defaultColor = getResources().getColor(R.color.fuqxdoUvoi);

        // The activity's content root, used as the parent for messages and the loading overlay.
        rootView = findViewById(android.R.id.content);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "Ver" extra leaves scrollToVerse at 0.
            scrollToVerse = extras.getInt("Ver");
        }

        listView = findViewById(R.id.ntogetYourse);

        // Single choice mode lets setSelected mark one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // ProgressBar centered
        loadingLayout = new RelativeLayout(this);
        // The overlay uses the same background color as unmarked rows, so it hides the list until
        // data arrives.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.fuqxdoUvoi));

        // Large indeterminate spinner with no progress value.
        final ProgressBar progressBar =
                new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        final ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        // Attach ProgressBar to the ListView
        listView.setEmptyView(progressBar);

        // The spinner is sized to 100 by 100 pixels and centered inside the overlay.
        final RelativeLayout.LayoutParams relativeParams =
                new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, relativeParams);

        // Added on top of the content view; onLoadFinished only hides it, it is never removed.
        rootView.addView(loadingLayout);
        // Ends ProgressBar centered

        final TextView header = new TextView(this);
        // Header text matches the action bar title and sits at 34sp with start gravity.
        header.setText(getResources().getString(R.string.cebiasapBethle));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.tfoldiUesc));
        header.setPadding(appConfig.dpToPx(context, 15), appConfig.dpToPx(context, 15), 0,
                appConfig.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // A freshly built TextView has no layout params, so normally the else branch applies the
        // full-width wrap-content params; the if branch only adjusts params that already exist.
        final AbsListView.LayoutParams lp =
                new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
        final AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = AbsListView.LayoutParams.FILL_PARENT;
            headerParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(headerParams);
        } else {
            header.setLayoutParams(lp);
        }

        // The header is not selectable and shifts every list position by one relative to the
        // cursor rows.
        listView.addHeaderView(header, null, false);

        // Create an empty adapter we will use to display the loaded data.
        // We pass null for the cursor, then update it in onLoadFinished()
        listAdapter = new VerseAdapter(this, R.layout.fearing_writin,
                null, fromColumns, toViews, 0, 0) {
            // Each row is bound by the superclass first, then restyled here from the cursor's
            // "mark" and "libro" columns and the database.
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The column reads below assume the cursor is on this row once super.getView
                // returns.
                cursor = getCursor();
                final View view = super.getView(position, convertView, parent);
                // The ViewHolder stored on the row gives direct access to its views.
                viewHolder = (ViewHolder) view.getTag();

                final TextView texto = viewHolder.text;
                final TextView numero = viewHolder.number;
                final TextView chapter = viewHolder.chapter;
                final TextView libro = viewHolder.book;
                final TextView comentario = viewHolder.commentary;
                final TextView nota = viewHolder.note;

                final ImageView favImage = viewHolder.favImage;
                final ImageView shareImage = viewHolder.shareImage;

                // These read the raw values super.getView bound, before the chapter view gets its
                // colon.
                final String chapterText = chapter.getText().toString();
                final String numberVerse = numero.getText().toString();
                // Formatting follows the text mode in AppState; the result is later rendered as
                // HTML.
                final String textVerse =
                        appConfig.formatText(texto.getText().toString(), AppState.textMode);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // Both values must be integer strings; a non-numeric chapter or verse number
                // throws here.
                final int capitulo = Integer.parseInt(chapterText);
                final int verseNum = Integer.parseInt(numberVerse);
                final int id_libro =
                        Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Commentary and notes are looked up by book number, while opening the chapter and
                // counting chapters use the book id from the cursor.
                final int num_libro = database.getBookNumber(id_libro);
                final String nombreLibro = database.getBookName(id_libro);

                texto.setText(Html.fromHtml(textVerse));
                libro.setText(nombreLibro);
                // The colon added here is what onContextItemSelected strips before parsing.
                chapter.setText(String.format("%s:", chapterText));

                // The mark code is a numeric string where "0" means unmarked, and any other value
                // maps to a color key through getMarkColor.
                final int markCode = Integer.parseInt(mark);

                // Marked rows take the mark color as background; their text and icon tints change
                // only in night mode, so in day mode they keep whatever tints the recycled view
                // already had.
                if (!mark.equals("0")) {
                    final String markColor = appConfig.getMarkColor(markCode);
                    view.setBackgroundColor(appConfig.resolveColor(context, markColor));

                    // Marked rows get a separate icon and text tint only in night mode. Unmarked
                    // rows always get their tints reset.
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareImage.setColorFilter(context.getResources().getColor(R.color.obresSide));
                        favImage.setColorFilter(context.getResources().getColor(R.color.zfgxzoUat));
                        chapter.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        numero.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        libro.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                    }
                } else {
                    // Rows are recycled, so an unmarked row must reset its background and every
                    // tint a marked row may have left.
                    view.setBackgroundColor(defaultColor);
                    shareImage.setColorFilter(context.getResources().getColor(R.color.egrapeJriqo));
                    favImage.setColorFilter(context.getResources().getColor(R.color.tfoldiUesc));

                    chapter.setTextColor(context.getResources().getColor(R.color.obresSide));
                    numero.setTextColor(context.getResources().getColor(R.color.obresSide));
                    libro.setTextColor(context.getResources().getColor(R.color.obresSide));
                }


                String theComment = null;

                // Commentary appears only when this string resource equals "1"; otherwise the view
                // is hidden and emptied so recycled rows do not show old text.
                if (getResources().getString(R.string.bgedaliaDark).equals("1")) {

                    // A null result hides the commentary view; any text is rendered as HTML.
                    theComment = database.getCommentary(num_libro, capitulo, verseNum);
                    if (theComment != null) {
                        comentario.setVisibility(View.VISIBLE);
                        comentario.setText(Html.fromHtml(theComment));
                    } else {
                        comentario.setVisibility(View.GONE);
                        comentario.setText("");
                    }
                } else {
                    comentario.setVisibility(View.GONE);
                    comentario.setText("");
                }

                // The note view follows the same rule with its own string resource flag.
                if (getResources().getString(R.string.teapcgGjfot).equals("1")) {

                    final String theNote = database.getNote(num_libro, capitulo, verseNum);
                    if (theNote != null) {
                        nota.setVisibility(View.VISIBLE);
                        // Stored notes may hold several parts separated by "|" and only the first
                        // is shown; for example "Read again|extra" shows "Read again".
                        final String[] parts = theNote.split("\\|");
                        nota.setText(parts[0]);
                    } else {
                        nota.setVisibility(View.GONE);
                        nota.setText("");
                    }
                } else {
                    nota.setVisibility(View.GONE);
                    nota.setText("");
                }


                // Tapping the row opens the verse's chapter at this verse number with the book's
                // chapter count and the "Fav" source tag.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View verso) {
                        appConfig.openChapter(context, nombreLibro, capitulo, id_libro, verseNum,
                                database.getChapterCount(id_libro), 0, "Fav");
                    }
                });

                // The favorite icon opens the activity's context menu for the tapped icon view.
                favImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ver) {
                        openContextMenu(ver);
                    }
                });

                // The share icon goes straight to the Facebook share dialog, using the same store
                // link as the context menu's Facebook item.
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ver) {

                        // Built with the chapter text as it was read before the colon was added.
                        final String verseForFB =
                                appConfig.buildShareText(context, "FB", nombreLibro, chapterText, numberVerse,
                                        textVerse);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        final ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(verseForFB)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        +
                                        getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                                        getPackageName()))
                                .build();
                        final ShareDialog shareDialog = new ShareDialog(RightSisters.this);
                        shareDialog.show(content);
                    }
                });

                return view;
            }
        };

        // The adapter starts with a null cursor and gets data only through onLoadFinished.
        listView.setAdapter(listAdapter);

        // Registers the list so a long press calls onCreateContextMenu with the row's
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);


        // A list item click marks the row selected and reloads the list.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View verso,
                                            final int position, final long id) {
                        verso.setSelected(true);

                        // Restarts the loader
                        LoaderManager.getInstance(owner).restartLoader(112, null, RightSisters.this);
                    }
                });

        // Posted so it runs after the list is laid out; since the header is position 0, a value of
        // n selects the row bound to cursor row n - 1.
        if (scrollToVerse != 0) {
            listView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to the requested verse
                            listView.setSelection(scrollToVerse);
                        }
                    });
        }

    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {

        // The context menu is rebuilt on every long press, so titles and visibility reflect the
        // row at that moment.
        super.onCreateContextMenu(menu, v, menuInfo);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prison_offerin, menu);

        final MenuItem fav = menu.findItem(R.id.fav);
        final MenuItem mark = menu.findItem(R.id.mark);
        final MenuItem whatsApp = menu.findItem(R.id.whats);
        final MenuItem note = menu.findItem(R.id.note);
        final MenuItem copyCom = menu.findItem(R.id.copycom);
        // The listen item is hidden in every case.
        final MenuItem listen = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout targetView = (LinearLayout) info.targetView;
        final ViewHolder viewHolder = (ViewHolder) targetView.getTag();
        final TextView comentario = viewHolder.commentary;
        final TextView notas = viewHolder.note;

        final String id = String.valueOf(info.id);
        // Commentary and note are read from the row's views, so they reflect what getView
        // displayed.
        final String commentary = String.valueOf(comentario.getText());
        final String notes = String.valueOf(notas.getText());

        //disable unused
        listen.setVisible(false);


        // Copy-commentary is hidden when the commentary flag is "0", or when the row's commentary
        // is empty or equals the reveryoVgjzf string.
        if (getResources().getString(R.string.bgedaliaDark).equals("0")) {
            copyCom.setVisible(false);
        }

        if (commentary.equals("") || commentary.contentEquals(
                context.getResources().getText(R.string.reveryoVgjzf))) {
            copyCom.setVisible(false);
        }


        // With notes turned off the note item is hidden; with a note present that differs from the
        // jcrvnkPlease string, the note item gets another title and a copy-note item with id 7777
        // is added at order 9.
        if (getResources().getString(R.string.teapcgGjfot).equals("0")) {
            note.setVisible(false);
        } else if (!notes.equals("") && !notes
                .contentEquals(context.getResources().getText(R.string.jcrvnkPlease))) {
            note.setTitle(getResources().getText(R.string.uuycObjp));
            menu.add(0, 7777, 9, context.getResources().getText(R.string.tbedsNzkb));
        }

        // Disable Whatsapp if is not installed
        whatsApp.setVisible(appConfig.isWhatsAppInstalled(context));

        // Change favorite text if verse is in favorites
        if (database.isFavorite(id)) {
            // The favorite item changes title when the verse is already a favorite.
            fav.setTitle(getResources().getText(R.string.nsxevUplift));
        }

        // Same ColorDrawable read as in onContextItemSelected; a row still showing defaultColor
        // counts as unmarked and gets one title, any other color the other.
        final int colorBackground = ((ColorDrawable) targetView.getBackground()).getColor();

        if (colorBackground == defaultColor) {
            mark.setTitle(getResources().getText(R.string.ldamageChief));
        } else {
            mark.setTitle(getResources().getText(R.string.ifacePossibl));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Shows dividers between menu groups where the platform supports them.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.moved_again, menu);

        final MenuItem fav = menu.findItem(R.id.menu_fav);
        final MenuItem store = menu.findItem(R.id.menu_store);
        final MenuItem video = menu.findItem(R.id.menu_video);
        //disable store button if not is in the configuration
        if (!appConfig.isFeatureEnabled(context, "str")) {
            // Store and video items appear only when appConfig enables the "str" and "vid"
            // features.
            store.setVisible(false);
        }
        //disable video button if not is in the configuration
        if (!appConfig.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        //disable fav button
        fav.setVisible(false);

        // Returning true displays the inflated menu; the favorites item stays hidden on this
        // screen.
        return true;
    }

    @Override
    public void onDestroy() {
        // Teardown detaches the adapter's cursor, closes the last cursor held in the field and
        // detaches the adapter from the list.
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }

        // The note dialog is closed only if it was opened from this screen, either through
        // the bottom menu or the context menu.
        if (notesChanged) {
            // Only screens that opened the note editor release it.
            NoteEditor.instance.release();
        }

        if (bottomSheet != null) {
            // A sheet still open is dismissed so it does not outlive the activity.
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Branches that open a screen set intent and fall through to the single startActivity at the
     * end; store, video, ads with missing configuration, up navigation and unknown items return
     * early.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Intent intent;

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, HeariMight.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedVersesActivity.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            }
            // The feedback email is addressed from a string resource, its subject carries the
            // package name, and the message/rfc822 type limits the chooser to email-capable apps.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.zoutcomAjrs)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent =
                    Intent.createChooser(emailIntent, getResources().getString(R.string.kbwonhDamagi));
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, WrathPleased.class);
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Store");
            }
            appConfig.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Video");
            }
            appConfig.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            }
            // Both of these string resources must be non-empty or the item is consumed without
            // opening anything.
            final String id = context.getResources().getString(R.string.jjzetPgvwn);

            if (id.equals("") ||
                    context.getResources().getString(R.string.lxrokDistanc).equals("")) {
                return true;
            }

            intent = new Intent(this, ProducWaters.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else if (itemId == android.R.id.home) {
            // Up navigation behaves like back, then the superclass's result is returned.
            onBackPressed();

            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Reached only by branches that assigned intent.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The color sheet is closed whenever the activity pauses, so it cannot stay attached while
        // another screen is in front.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is "1." followed by the font size digits and parsed as a float; for example
        // fontSize 5 gives "1.5f", parsed as 1.5, and fontSize 12 gives "1.12f", parsed as 1.12.
        final String scaleText = "1." + fontSize + "f";
        appConfig.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scaleText));
        // Clears the "ExtraData" preference each time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        // Only delegates to the default stop handling.
        super.onStop();
    }

    /**
     * Displays the Cursor data.
     *
     * @param loader Loader&lt;Cursor&gt;
     * @param data   Cursor
     */
    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader,
                               final Cursor data) {

        // The overlay is hidden on any result, even a null or closed cursor.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            // Only an open cursor is handed to the adapter, which triggers rebinding of all rows.
            listAdapter.swapCursor(data);
            // An empty result keeps the list blank and shows a long message from a string
            // resource.
            if (data.getCount() == 0) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wkeepinQdm)),
                        "LONG", 0);
            }
        }
    }

}
