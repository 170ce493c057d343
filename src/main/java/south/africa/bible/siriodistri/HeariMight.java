/*
 * Lists every verse that carries a note, fed by a CursorLoader on the notes URI under loader id
 * 112, and restarts that loader after each change so the list re-queries. An anonymous
 * VerseCursorAdapter subclass binds each row: it reads the mark, bis and libro columns from the
 * adapter's cursor to tint the row, set italics and look up the book name, commentary and
 * subheading. A long press builds a context menu whose items favourite, mark, share, copy or open
 * the note editor. Unmarking happens at once, while marking stores the verse in SharedPreferences
 * through saveVerseColor and opens a bottom sheet; lusedOvch, given a clicked view, reads those
 * keys back to apply a colour or another action. onNewIntent reloads and posts a delayed message,
 * and onPause and onDestroy cancel that message and close the sheet.
 */
package south.africa.bible.siriodistri;

import android.content.ClipData;
import south.africa.bible.activities.HighlightedVersesActivity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import notes.NoteEditor;

import south.africa.bible.BaseActivity;
import south.africa.bible.AppState;
import south.africa.bible.R;
import south.africa.bible.HomeActivity;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

public class HeariMight extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Assigned once in onCreate and fed by onLoadFinished. onDestroy and onLoaderReset swap in
     * null, so code that runs after that must not assume the adapter has a cursor.
     */
    private VerseCursorAdapter adapter;
    private ListView verseList;

    /**
     * Set true only when the note editor is opened, from the context menu or from lusedOvch.
     * onDestroy releases NoteEditor.instance only when this is true.
     */
    private boolean notesChanged;

    /**
     * Holds the same object as this. It serves as the owner for LoaderManager.getInstance and for
     * the isFinishing check before the bottom sheet is shown.
     */
    private AppCompatActivity activity;
    /**
     * Created by saveVerseColor. It is dismissed, cancelled and set to null in onPause, in
     * onDestroy and at the start of lusedOvch, so at most one sheet is held at a time.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Holds the view holder of the most recently bound row; onContextItemSelected and
     * onCreateContextMenu read their own holder from the target view instead.
     */
    private VerseCursorAdapter.ViewHolder holder;

    /**
     * Passed to the VerseCursorAdapter constructor together with toViewIds and the row layout, so
     * the two arrays have to stay the same length.
     */
    String[] fromColumns = new String[] {"texto", "numero", "capitulo", "notas", "date"};
    int[] toViewIds = new int[] {R.id.tguideUnchang, R.id.kstraighYears, R.id.goutgoinFrom, R.id.hwivesEvildoi, R.id.mjgrxiUnkind};

    /**
     * Reassigned from adapter.getCursor() on every row bind and in onContextItemSelected, so it
     * tracks whatever cursor the adapter holds at the time. onDestroy closes it after the adapter
     * has dropped it.
     */
    private Cursor cursor;
    private TextView titleView;

    /**
     * Used only to post and remove pendingRunnable.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Holds the message posted by onNewIntent. onPause and onDestroy remove it, so the message
     * does not run after the screen has gone.
     */
    private Runnable pendingRunnable;

    /**
     * Read in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    private ViewGroup rootView;
    /**
     * Overlay placed over the content view while the first query runs. onLoadFinished hides it
     * whether or not data arrived.
     */
    private RelativeLayout loadingLayout;
    /**
     * Taken from the "Ver" extra. It stays 0 when the extra is missing, and 0 skips the initial
     * scroll.
     */
    private int verseIndex;
    /**
     * Background colour of an unmarked row. getView paints unmarked rows with it,
     * onCreateContextMenu compares a row's background against it to pick the mark item's title,
     * and unmarking animates back to it.
     */
    private int defaultColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armies_builder);

        activity = this;

        appConfig.setupWindow(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View viewCustomAction = LayoutInflater.from(this).inflate(R.layout.destruc_uprig, null);
            titleView = viewCustomAction.findViewById(R.id.xsworddaFeeble);
            actionBar.setCustomView(viewCustomAction);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        AppState.screenMode = 0;

        if (analytics != null) analytics.logScreen(this, "Notes");

        titleView.setText(getResources().getString(R.string.wliftedJebusit));

        // The default comes from a resource string parsed as an int, which throws
        // NumberFormatException if that string is not numeric.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        // Stored globally so that getView can pass it to appConfig.formatText for every row.
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");

        // forceLoad starts the first query at once. Every later reload calls restartLoader with
        // the same id 112, so all loads go through onCreateLoader and onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.fuqxdoUvoi);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseIndex = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.ntogetYourse);
        // Single choice mode together with the item click listener below lets one row at a time
        // show as selected.
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay uses the same colour as defaultColor, so it hides the list until
        // onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.fuqxdoUvoi));

        ProgressBar loadingView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView.setIndeterminate(true);

        // The same ProgressBar is both the list's empty view and the overlay's centred child. As
        // the empty view, ListView shows it while the adapter has no rows.
        verseList.setEmptyView(loadingView);

        // The spinner is 100 by 100 pixels, centred in the overlay.
        final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100,100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(loadingView, progressParams);

        rootView.addView(loadingLayout);

        // The header repeats the screen title inside the list.
        final TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.wliftedJebusit));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.tfoldiUesc));
        header.setPadding(appConfig.dpToPx(context, 15), appConfig.dpToPx(context, 15), 0, appConfig.dpToPx(context, 15));
        header.setGravity(Gravity.START);
        // The header is not attached yet, so getLayoutParams normally returns null and the else
        // branch builds AbsListView params. A ListView header needs that params type.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if(lp != null) {
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(lp);
        // The header is added as not selectable. It takes list position 0, so every cursor row
        // sits one position later in the list, which is why onContextItemSelected moves the cursor
        // to position - 1.
        verseList.addHeaderView(header, null, false);

        // The adapter starts with a null cursor and registers a content observer. getView runs
        // super.getView to fill the standard fields, then adds the per-row lookups and listeners
        // below.
        final VerseCursorAdapter cursorAdapter = new VerseCursorAdapter(this, R.layout.mother_design, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Refreshes the field so the column reads below use the cursor the adapter is
                // binding from.
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                holder = (VerseCursorAdapter.ViewHolder) view.getTag();

                final TextView textView = holder.text;
                final TextView verseView = holder.verse;
                final TextView chapterView = holder.chapter;
                final TextView book = holder.book;
                final TextView commentary = holder.commentary;
                final TextView subheading = holder.subheading;
                final ImageView noteButton = holder.noteButton;
                final ImageView shareButton = holder.shareButton;

                // Chapter and verse are read back from the views that super.getView just filled.
                // parseInt below throws if either text is not a plain integer.
                final String capitulo = chapterView.getText().toString();
                final String numero = verseView.getText().toString();
                final String texto = appConfig.formatText(textView.getText().toString(), AppState.textMode);

                // These columns are read from the adapter's cursor right after super.getView,
                // relying on it to be positioned on row position. "libro" is stored as a string and
                // parsed to an int id.
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int chapterNum = Integer.parseInt(capitulo);
                final int verseNum = Integer.parseInt(numero);

                // The book id feeds three lookups: the book number used for commentary and
                // subheadings, the display name, and the chapter count used when a row is clicked.
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookNumber = database.getBookNumber(bookId);
                final String libro = database.getBookName(bookId);

                textView.setText(Html.fromHtml(texto));
                book.setText(libro);
                // The chapter is shown with a trailing colon, so "3" becomes "3:".
                // onContextItemSelected strips the colon again before parsing.
                chapterView.setText(String.format("%s:", capitulo));

                // Rows are recycled, so both branches must set every colour they touch. A non-"0"
                // mark is parsed as an integer colour index and throws if it is not numeric. The
                // extra icon and text tinting applies only in night mode.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(appConfig.resolveColor(context, appConfig.getMarkColor(Integer.parseInt(mark))));
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareButton.setColorFilter(context.getResources().getColor(R.color.obresSide));
                        noteButton.setColorFilter(context.getResources().getColor(R.color.zfgxzoUat));
                        chapterView.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        verseView.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        book.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                    }
                } else {
                    view.setBackgroundColor(defaultColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.egrapeJriqo));
                    noteButton.setColorFilter(context.getResources().getColor(R.color.tfoldiUesc));
                    chapterView.setTextColor(context.getResources().getColor(R.color.obresSide));
                    verseView.setTextColor(context.getResources().getColor(R.color.obresSide));
                    book.setTextColor(context.getResources().getColor(R.color.obresSide));
                }

                // Only a bis value of "1" gives italic text; any other value resets the text to
                // normal, which clears italics left on a recycled row.
                textView.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Commentary is shown only when the resource flag is "1" and the database returns
                // text. Every other case hides the view and empties it, so a recycled row never
                // keeps an earlier verse's commentary.
                if (getResources().getString(R.string.bgedaliaDark).equals("1")) {
                    final String commentText = database.getCommentary(bookNumber, chapterNum, verseNum);
                    if (commentText != null) {
                        commentary.setVisibility(View.VISIBLE);
                        commentary.setText(Html.fromHtml(commentText));
                    } else {
                        commentary.setVisibility(View.GONE);
                        commentary.setText("");
                    }
                } else {
                    commentary.setVisibility(View.GONE);
                    commentary.setText("");
                }

                // Subheadings follow the same rule under their own resource flag.
                if (getResources().getString(R.string.teapcgGjfot).equals("1")) {
                    final String subtitle = database.getSubheading(bookNumber, chapterNum, verseNum);
                    if (subtitle != null) {
                        subheading.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, wrapped in quotes, so "A|B"
                        // is displayed as "A" in quotes. The copy action for item 7777 later
                        // copies this quoted text.
                        subheading.setText(String.format("\"%s\"", subtitle.split("\\|")[0]));
                    } else {
                        subheading.setVisibility(View.GONE);
                        subheading.setText("");
                    }
                } else {
                    subheading.setVisibility(View.GONE);
                    subheading.setText("");
                }

                // Tapping the row opens the verse's chapter, scrolled to the verse, with the
                // book's chapter count and the source label "Note".
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appConfig.openChapter(context, libro, chapterNum, bookId, verseNum, database.getChapterCount(bookId), 0, "Note");
                    }
                });

                noteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The note button passes itself to openContextMenu rather than opening the
                        // note editor directly.
                        HeariMight.this.openContextMenu(v);
                    }
                });

                // Shares the formatted verse through the Facebook share dialog. The quote holds
                // the verse, and the link is the app's store page with the package name as the
                // referrer term.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = appConfig.buildShareText(context, "FB", libro, capitulo, numero, texto);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(text)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(HeariMight.this);
                        shareDialog.show(content);
                    }
                });
                return view;
            }
        };

        // The field and the list use the same adapter instance. onDestroy and the loader callbacks
        // work through the field.
        verseList.setAdapter(adapter = cursorAdapter);

        // Long-pressing a row then calls onCreateContextMenu with an AdapterContextMenuInfo for
        // that row.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
            }
        });

        // The selection is posted so that it runs after the list has been laid out. List positions
        // count the header as 0, so a verseIndex of 1 points at the first data row.
        if (verseIndex != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(verseIndex);
                }
            });
        }
    }

    /**
     * Reads the long-pressed row's holder from its tag and adjusts the inflated menu to that row.
     * It hides the listen item, and it hides copy-commentary when the feature is off or the row
     * has no commentary. When a subheading is shown it retitles the notes item and adds item 7777.
     * It also sets the favourite title from the database and the mark title from the row's colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.prison_offerin, menu);

        final MenuItem favorites = menu.findItem(R.id.fav);
        final MenuItem markItem  = menu.findItem(R.id.mark);
        final MenuItem whats = menu.findItem(R.id.whats);
        final MenuItem notes = menu.findItem(R.id.note);
        final MenuItem copyCommentary = menu.findItem(R.id.copycom);
        final MenuItem listen = menu.findItem(R.id.listen);

        // The cast assumes the menu comes from the list registered in onCreate, where menuInfo is
        // an AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final LinearLayout layout = (LinearLayout) info.targetView;
        final VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) layout.getTag();

        final TextView commentary = holder.commentary;
        final TextView subheading = holder.subheading;

        // info.id is the adapter's row id. It is used as the verse id for favourites, marks and
        // notes.
        final String id = String.valueOf(info.id);
        final String comment = String.valueOf(commentary.getText());
        final String subtitle = String.valueOf(subheading.getText());

        listen.setVisible(false);

        if (getResources().getString(R.string.bgedaliaDark).equals("0")) copyCommentary.setVisible(false);

        // Commentary text equal to the copied-message resource text is treated like empty text.
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.reveryoVgjzf))) {
            copyCommentary.setVisible(false);
        }

        // When the subheading feature flag is "0", the notes item is hidden completely.
        if (getResources().getString(R.string.teapcgGjfot).equals("0")) {
            notes.setVisible(false);
        } else {
            if (!subtitle.equals("")) {
                notes.setTitle(getResources().getText(R.string.uuycObjp));
                // extra entry for copying the subheading, handled in onContextItemSelected
                menu.add(0, 7777, 9, context.getResources().getText(R.string.tbedsNzkb));
            }
        }

        whats.setVisible(appConfig.isWhatsAppInstalled(context));

        // The favourite item is retitled only when the verse is already a favourite; otherwise it
        // keeps the title from the menu resource.
        if (database.isFavorite(id)) favorites.setTitle(getResources().getText(R.string.nsxevUplift));

        // getView sets every row background with setBackgroundColor, which is why the background
        // can be cast to ColorDrawable. A colour equal to defaultColor counts as unmarked.
        final ColorDrawable background = (ColorDrawable) layout.getBackground();
        final int color = background.getColor();
        if (color == defaultColor) {
            markItem.setTitle(getResources().getText(R.string.ldamageChief));
        } else {
            markItem.setTitle(getResources().getText(R.string.ifacePossibl));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflation, so separators appear between the menu
        // resource's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.moved_again, menu);
        final MenuItem menuNotes = menu.findItem(R.id.menu_notes);
        final MenuItem menuStore  = menu.findItem(R.id.menu_store);
        final MenuItem menuVideo = menu.findItem(R.id.menu_video);
        // The store and video items are shown only when appConfig reports their features as
        // enabled.
        if (!appConfig.isFeatureEnabled(context, "str")) menuStore.setVisible(false);
        if (!appConfig.isFeatureEnabled(context, "vid")) menuVideo.setVisible(false);

        // The notes entry is always hidden on this screen.
        menuNotes.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter lets go of the cursor before it is closed, so the list never binds from a
        // closed cursor. The note dialog is closed only if it was opened from this screen.
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (adapter != null) adapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (verseList != null) verseList.setAdapter(null);
        // The last bound holder is dropped together with the adapter.
        if (holder != null) holder = null;
        if (notesChanged) NoteEditor.instance.release();
        // The sheet is dismissed here as well as in onPause, in case onPause did not close it.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later calls to getIntent return this new intent instead of the one the
        // screen started with.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null){
            // A missing or zero gavzIduet extra does nothing. A value of 1 picks one message, and
            // any other non-zero value picks the other.
            final int messageType = extras.getInt("gavzIduet");
            if (messageType != 0) {
                // Reloads the notes list before the message is shown.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageId = messageType == 1 ? R.string.jbersTable : R.string.qvoicesKmvhc;
                pendingRunnable = new Runnable() {
                    public void run() {
                        appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };
                // The message appears 300 ms later. Only the latest runnable is kept in
                // pendingRunnable, so onPause and onDestroy cancel just that one.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Each branch logs its analytics event and sets intent, and the single startActivity at the
     * end launches it. Store, video, an ads click with an empty resource string, and the up button
     * return early, and unknown ids fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        final int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Favorites");
            intent = new Intent(this, RightSisters.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Marked");
            intent = new Intent(this, HighlightedVersesActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Feedback");
            // Builds the feedback email with message/rfc822 as the type. The recipient and subject
            // come from resources, and the subject ends with the package name.
            Intent feedback = new Intent(Intent.ACTION_SEND);
            feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zoutcomAjrs)});
            feedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + getPackageName());
            feedback.setType("message/rfc822");
            intent = Intent.createChooser(feedback, getResources().getString(R.string.kbwonhDamagi));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(context,"Note menu", "Click", "Settings");
            intent = new Intent(this, WrathPleased.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(context,"Note menu", "Click", "Store");
            appConfig.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(context,"Note menu", "Click", "Video");
            appConfig.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context,"Note menu", "Click", "Remove ads");
            // When either of the two resource strings is empty, the click is consumed and no
            // screen opens.
            if (context.getResources().getString(R.string.jjzetPgvwn).equals("") || context.getResources().getString(R.string.lxrokDistanc).equals("")) return true;
            intent = new Intent(this, ProducWaters.class);
        } else if(id == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(context,"Note menu", "Click", "Home");
            intent = new Intent(this, HomeActivity.class);
        } else if (id == android.R.id.home) {
            // The up arrow behaves like back, and the superclass still gets the item afterwards.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Moves the adapter's cursor to the chosen row, reads the visible texts from the row's holder,
     * and builds the three share strings once. It then dispatches on the item id. Favourite and
     * mark change the database and restart loader 112 so the list shows the change.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        // Refreshed from the adapter because the field may point at a cursor the loader has since
        // replaced.
        cursor = adapter.getCursor();
        // the list has a header view, so cursor rows are shifted by one
        cursor.moveToPosition(position-1);

        // With no rows there is nothing to act on, so the item goes to the superclass.
        if (cursor.getCount() == 0) return super.onContextItemSelected(item);
        if (cursor == null) return super.onContextItemSelected(item);

        final LinearLayout targetView = (LinearLayout) info.targetView;

        final VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) targetView.getTag();

        final TextView verseView = holder.verse;
        final TextView chapterView = holder.chapter;
        final TextView commentary = holder.commentary;
        final TextView subheading = holder.subheading;
        final TextView textView = holder.text;
        final TextView book = holder.book;

        // The displayed chapter "3:" becomes "3" here, so the parseInt calls below receive a plain
        // number.
        final String id = String.valueOf(info.id);
        final String numero = String.valueOf(verseView.getText());
        final String capitulo = String.valueOf(chapterView.getText()).replace(":", "");
        final String texto = String.valueOf(textView.getText());
        final String libro = String.valueOf(book.getText());
        final String comment = String.valueOf(commentary.getText());
        final String subtitle = String.valueOf(subheading.getText());

        // All three share variants are built before dispatch, whichever item was chosen.
        final String verseForFB = appConfig.buildShareText(context, "FB", libro, capitulo, numero, texto);
        final String verseForShare = appConfig.buildShareText(context, "Other", libro, capitulo, numero, texto);
        final String verseForWhatsapp = appConfig.buildShareText(context, "WA", libro, capitulo, numero, texto);

        int itemId = item.getItemId();

        if (itemId == R.id.fav) {
            // toggleFavorite's result picks which of the two messages is shown.
            if (database.toggleFavorite(id)) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)), "SHORT", 1);
            } else {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.mark) {
            // The row's current background becomes the prior colour stored for the bottom sheet.
            // The mark value is read from the cursor row that was moved to above.
            final ColorDrawable background = (ColorDrawable) targetView.getBackground();
            final int color = background.getColor();
            final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // An unmarked verse ("0") opens the colour sheet through saveVerseColor. A marked
            // verse is cleared straight away with mark 0, and its row fades from its colour to
            // defaultColor over 300 ms.
            if (mark.equals("0")) {
                // The list position passed here is what lusedOvch later uses to find the row view
                // again.
                saveVerseColor(id, position, color, numero, texto, libro, Integer.parseInt(capitulo), bookId);
            } else {
                database.toggleMark(id, 0);
                appConfig.animateRowColor(context, targetView, color, defaultColor, 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yojdiAlexan)), "SHORT", 3);
            }
            // For an unmarked verse this reload runs before a colour is picked. lusedOvch reloads
            // again after the choice.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ywxtmhWdpi));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, verseForShare);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fmoabitVineg)));
            return true;
        } else if (itemId == R.id.whats) {
            // WhatsApp availability is checked again at click time. If no activity handles the
            // targeted intent, the exception is swallowed and the item still counts as handled.
            if (appConfig.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null) analytics.logEvent(context,"Chapter", "Menu", "Whatsapp");
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setPackage("com.whatsapp");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, verseForWhatsapp);
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                } catch (android.content.ActivityNotFoundException ignored) {}
            }
            return true;
        } else if (itemId == R.id.face) {
            if (analytics != null) analytics.logEvent(context,"Chapter", "Menu", "Facebook");
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(verseForFB)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()+
                            "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        } else if (itemId == R.id.share_as_img) {
            if (analytics != null) analytics.logEvent(context,"Chapter", "Menu", "Share with img");
            final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // Opens the share-as-image screen for this verse. The chapter count is looked up from
            // the libro column of the current cursor row.
            appConfig.openDailyVerse(context, "Verse", database.getChapterCount(bookId), texto, libro, numero, Integer.parseInt(capitulo), bookId, appConfig.getShareStyle(context));
            return true;
        } else if (itemId == R.id.note) {
            // Recorded so that onDestroy closes the note dialog.
            NoteEditor.instance.open(this, Integer.parseInt(id), 2);
            notesChanged = true;
            return true;
        } else if (itemId == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies the "Other" share text, not the raw verse text, and labels the clip with
                // the app name.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseForShare));
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.copycom) {
            // An empty commentary copies nothing, and the item still counts as handled.
            if (!comment.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
                }
            }
            return true;
        } else if (itemId == 7777) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), subtitle));
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending message and the sheet here keeps them from showing over another
        // screen. The verse keys saved by saveVerseColor stay in preferences.
        if (handler != null && pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Appends the stored size after "1.", so a fontSize of 5 gives "1.5f", which
        // Float.parseFloat reads as 1.5.
        final String scaleText = "1." + fontSize + "f";
        final float fontScale = Float.parseFloat(scaleText);
        appConfig.applyFontScale(this, this.getResources().getConfiguration(), fontScale);
        // "ExtraData" is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The loader id and args are ignored. With no projection, selection or sort order, the query
     * returns all columns and rows at notesUri.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        Uri baseUri = EffectDecisio.getInstance().notesUri;
        cursorLoader = new CursorLoader(context, baseUri, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when data is null or closed, leaving the list's empty-view
        // spinner visible in that case.
        loadingLayout.setVisibility(View.INVISIBLE);
        // Null or closed cursors are never handed to the adapter. An empty result is still swapped
        // in so the list clears, and a message is shown.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            if (data.getCount() == 0) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.olifeUnlea)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // The cursor the adapter gives back is closed here, because swapCursor returns it
            // rather than closing it.
            Cursor old = adapter.swapCursor(null);
            if (old != null) old.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Closes any open sheet first, then reads back the verse that saveVerseColor stored. If no
     * verse was stored, the defaults point at verse id "1", position 0, and defaultColor as the
     * prior colour.
     */
    public void lusedOvch(final View v) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        final String verseId = prefs.getString("ver_id_color", "1");
        final String verseNumber = prefs.getString("kstraighYearsber", "1");
        final String verseText = prefs.getString("ver_text", "");
        final String bookName = prefs.getString("ver_nombre_libro", "");
        final int position = prefs.getInt("ver_position_color", 0);
        final int priorColor = prefs.getInt("ver_prior_color", defaultColor);
        final int chapter = prefs.getInt("ver_capitulo", 0);
        final int bookId = prefs.getInt("ver_id_libro", 0);

        // Finds the row view at the saved list position through appConfig; the colour animation
        // below runs on that view.
        final View rowView = appConfig.getRowView(position, verseList);

        // The share text is built from the saved values, with the chapter number turned back into
        // a string.
        final String verseForShare = appConfig.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);

        // highlight colour chosen in the bottom sheet; stays null for the other actions
        String colorName = null;

        // Colour buttons only set colorName. Favourite, note, copy, share and share-as-image act
        // at once and leave colorName null.
        final int id = v.getId();
        if (id == R.id.gray) {
            colorName = "gforcedDoorst";
        } else if (id == R.id.blue) {
            colorName = "ranakZrqot";
        } else if (id == R.id.pink) {
            colorName = "kswordJosephs";
        } else if (id == R.id.skyblue) {
            colorName = "aifgVtije";
        } else if (id == R.id.marineblue) {
            colorName = "zofqwaOesyn";
        } else if (id == R.id.yellow) {
            colorName = "vwrpeBadu";
        } else if (id == R.id.orange) {
            colorName = "beveryonTitus";
        } else if (id == R.id.violet) {
            colorName = "sroughePunis";
        } else if (id == R.id.green) {
            colorName = "xbecamEighth";
        } else if (id == R.id.brown) {
            colorName = "vpilateLazarus";
        } else if (id == R.id.gneckDelight){
            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // Favourites use the saved verse id, so they act on the verse last stored by
            // saveVerseColor.
            if (database.toggleFavorite(verseId)) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)), "SHORT", 1);
            } else {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)), "SHORT", 1);
            }
        } else if (id == R.id.zpoiwHayb) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // parseInt throws if the saved id is not numeric. As in the context menu, opening the
            // editor sets notesChanged so onDestroy releases it.
            NoteEditor.instance.open(this, Integer.parseInt(verseId), 2);
            notesChanged = true;
        } else if (id == R.id.ffifteenTwxkn) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Unlike the context-menu copy, this copies the raw verse text, not the formatted
                // share text.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
            }
        } else if (id == R.id.tjpnEuphra) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ywxtmhWdpi));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, verseForShare);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fmoabitVineg)));
        } else if (id == R.id.jgrzmhObqew) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            appConfig.openDailyVerse(context, "Verse", database.getChapterCount(bookId), verseText, bookName, verseNumber, chapter, bookId, appConfig.getShareStyle(context));
        }

        // The colour buttons only set colorName. The database write and animation happen once here
        // for all of them. If toggleMark returns true, the row fades from its prior colour to the
        // new one over 300 ms. Otherwise it fades back to the prior colour.
        if (colorName != null) {
            if (database.toggleMark(verseId, appConfig.lookupColorId(colorName))) {
                appConfig.animateRowColor(context, rowView, priorColor, appConfig.resolveColor(context, colorName), 300, 0);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.aasherAsia)), "SHORT", 3);
            } else {
                appConfig.animateRowColor(context, rowView, appConfig.resolveColor(context, colorName), priorColor, 300, 0);
            }
        }

        // Every branch ends here, so the clicked view is marked selected and loader 112 restarts
        // even after share or copy.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Stashes the long-pressed verse in SharedPreferences under fixed keys and then opens the
     * colour bottom sheet. lusedOvch runs as a separate call and reads these same keys back, so a
     * key renamed on one side only leaves the other reading defaults. The values are stored under
     * the parameter names, which at the call site in onContextItemSelected receive (numero,
     * parsed capitulo) in that order.
     */
    public void saveVerseColor(final String id, final int position, final int priorColor, final String ver, final String texto, final String libro, final int chapt, final int idBook) {
        // The preference writes and the sheet creation are posted to the UI thread, so they happen
        // after the current call returns when it is already on that thread.
        runOnUiThread(new Runnable() {
            public void run() {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapt);
                editor.putInt("ver_id_libro", idBook);
                editor.putString("kstraighYearsber", ver);
                editor.putString("ver_text", texto);
                editor.putString("ver_nombre_libro", libro);
                editor.apply();

                // API 21 and above inflate one sheet layout; older versions inflate the other.
                final int sheetLayoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.reward_agains : R.layout.balaam_togethe;
                View sheetView = getLayoutInflater().inflate(sheetLayoutId, null);

                // The new sheet replaces the field without closing a previous one. lusedOvch,
                // onPause and onDestroy close whichever sheet is current.
                bottomSheet = new BottomSheetDialog(HeariMight.this);
                bottomSheet.setContentView(sheetView);

                // A finishing activity does not show the sheet, but the sheet is still kept in
                // bottomSheet and closed later by the usual paths.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * A Handler that holds the activity only through a WeakReference, so a message still waiting
     * in the queue does not keep the activity reachable.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<HeariMight> activity;
        public WeakHandler(HeariMight activity) {
            this.activity = new WeakReference<>(activity);
        }
    }
}
