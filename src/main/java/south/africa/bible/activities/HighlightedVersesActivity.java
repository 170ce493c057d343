/*
 * Shows a list of verses from a CursorLoader on notifyUri, with each row restyled by an anonymous
 * VerseAdapter according to its "mark" and "bis" columns and optional commentary and note lookups.
 * onCreate builds the loading overlay, the header and the adapter and starts loader 112.
 * onLoadFinished hides the overlay and swaps in the cursor, and the favourite, mark and item-click
 * actions restart the same loader to refresh the list. A per-row context menu, built in
 * onCreateContextMenu from the row's ViewHolder, routes in onContextItemSelected to share, copy,
 * favourite, mark, note and share-as-image actions. The cursor and holder fields are overwritten
 * by getView and read again by the menu handler and onDestroy.
 */
package south.africa.bible.activities;

import android.content.ActivityNotFoundException;
import south.africa.bible.siriodistri.ProducWaters;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.siriodistri.RightSisters;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import adapter.VerseAdapter;
import notes.NoteEditor;

import south.africa.bible.AppState;
import south.africa.bible.BaseActivity;
import south.africa.bible.HomeActivity;
import south.africa.bible.R;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

/**
 * Acts as its own LoaderCallbacks, so every initLoader and restartLoader call passes this activity
 * and results come back through onCreateLoader, onLoadFinished and onLoaderReset.
 */
public class HighlightedVersesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Taken from the "Ver" extra and passed to setSelection; zero means no scroll. Because the
     * header holds list position 0, a value of 3 lands on the third verse row.
     */
    private int startVerse;
    private ListView listView;
    /**
     * Preference value that onResume turns into a font scale by joining strings, not by
     * arithmetic.
     */
    private int fontSize;

    private VerseAdapter adapter;
    /**
     * The same URI is queried by the loader and notified after a mark toggle, so the query and the
     * change notification target the same data.
     */
    private final Uri notifyUri = EffectDecisio.getInstance().markedUri;

    /**
     * Background given to rows whose mark column is "0"; onCreateContextMenu compares a row's
     * background with this value to choose the mark item's title, so both places depend on it
     * staying the same.
     */
    private int highlightColor;

    private RelativeLayout loadingContainer;

    /**
     * Last ViewHolder bound in getView; cleared only in onDestroy.
     */
    private VerseAdapter.ViewHolder holder;
    private TextView statusText;
    /**
     * Reassigned from the adapter in getView and in onContextItemSelected, and closed in
     * onDestroy.
     */
    private Cursor cursor;
    private ViewGroup rootView;
    private AppCompatActivity activity;
    /**
     * Set once the note editor is opened from the context menu, so that onDestroy releases it only
     * in that case.
     */
    private boolean noteAdded;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order, so the adapter gets every column the provider
        // returns, including texto, numero, capitulo, libro, mark and bis, which are read
        // elsewhere in this class.
        return new CursorLoader(context, notifyUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The overlay is hidden even when data is null, so a failed load leaves the list
        // uncovered.
        loadingContainer.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);

            // An empty result still binds the empty cursor, then shows a long message over
            // rootView.
            if (data.getCount() == 0) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ahadadSadly)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = info.position;

        cursor = adapter.getCursor();
        // The list has one header view, added in onCreate, so list position 1 is cursor row 0.
        // Subtracting one maps the pressed row back to its cursor row; for example, long-pressing
        // the third verse gives position 3 and moves the cursor to row 2.
        cursor.moveToPosition(position - 1);

        int itemId = menuItem.getItemId();

        if (cursor == null)
            return super.onContextItemSelected(menuItem);

        if (cursor.getCount() == 0)
            return super.onContextItemSelected(menuItem);

        // Values are read from the ViewHolder tag that VerseAdapter set, so they are the texts
        // getView displayed: the formatted verse, the book name, the commentary and the first part
        // of the note.
        LinearLayout linearLayout = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder tag = (VerseAdapter.ViewHolder) linearLayout.getTag();

        TextView tvVerse = tag.number;
        TextView tvText = tag.text;
        TextView tvComment = tag.commentary;
        TextView tvAnnotation = tag.note;
        TextView tvChapter = tag.chapter;
        TextView tvBook = tag.book;

        // The adapter's row id for the pressed item, used as the database key for the favourite,
        // mark and note actions.
        String verseId = String.valueOf(info.id);
        String verse = String.valueOf(tvVerse.getText());
        // getView re-labels the chapter view as "12:", so the colon is stripped here; share_as_img
        // parses this value with Integer.parseInt and would throw on "12:".
        String chapter = String.valueOf(tvChapter.getText()).replace(":", "");
        String verseOnly = String.valueOf(tvText.getText());
        String book = String.valueOf(tvBook.getText());
        String comment = String.valueOf(tvComment.getText());
        String annotation = String.valueOf(tvAnnotation.getText());

        // All three share texts are built before the item is known. The tags "FB", "Other" and
        // "WA" select the variant that the matching branch below uses.
        String facebookText = appConfig.buildShareText(context, "FB", book, chapter, verse, verseOnly);
        String shareText = appConfig.buildShareText(context, "Other", book, chapter, verse, verseOnly);
        String whatsappText = appConfig.buildShareText(context, "WA", book, chapter, verse, verseOnly);

        if (itemId == R.id.fav) {
            // The boolean from toggleFavorite chooses which of two messages is shown. Loader 112
            // is then restarted, the same id as initLoader in onCreate, so the list is queried
            // again.
            if (database.toggleFavorite(verseId)) {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xupmwoJidgo)), "SHORT", 1);

            } else {
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wnucgdTaxfar)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, HighlightedVersesActivity.this);
            return true;

        } else if (itemId == R.id.share) {

            // Plain-text share through the system chooser, using the "Other" variant.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ywxtmhWdpi));
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.fmoabitVineg)));
            return true;

        } else if (itemId == R.id.whats) {

            // If the target package is missing, nothing is sent; onCreateContextMenu also hides
            // this item in that case. An ActivityNotFoundException from startActivity is caught
            // and ignored, and the event counts as handled either way.
            if (appConfig.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.whatsapp");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, whatsappText);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;

        } else if (itemId == R.id.face) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");

            // The quote carries the verse text. The link points at this app's store page, built
            // from getPackageName with a URL-encoded referrer that repeats the package name.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(facebookText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(HighlightedVersesActivity.this);
            shareDialog.show(content);

            return true;
        } else if (itemId == R.id.note) {
            // Opens the note editor for this verse id; the flag set next makes onDestroy call
            // release.
            NoteEditor.instance.open(this, Integer.parseInt(verseId), 3);
            noteAdded = true;
            return true;
        } else if (itemId == R.id.copy) {
            // Copies the full "Other" share text, not only the bare verse.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                clipboard.setPrimaryClip(clip);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.copycom) {

            // An empty commentary copies nothing but still consumes the event.
            if (!comment.equals("")) {

                ClipboardManager commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (commentClipboard != null) {
                    ClipData commentClip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    commentClipboard.setPrimaryClip(commentClip);
                    appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
                }
            }
            return true;
        } else if (itemId == 7777) {

            ClipboardManager annotationClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (annotationClipboard != null) {
                ClipData annotationClip = ClipData.newPlainText(getResources().getText(R.string.app_name), annotation);
                annotationClipboard.setPrimaryClip(annotationClip);
                appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.reveryoVgjzf)), "SHORT", 0);
            }
            return true;

        } else if (itemId == R.id.mark) {

            // Toggles the mark with argument 0, then notifies notifyUri and restarts the loader so
            // the list is queried again with the new mark state.
            database.toggleMark(verseId, 0);
            appConfig.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yojdiAlexan)), "SHORT", 0);

            context.getContentResolver().notifyChange(notifyUri, null);
            LoaderManager.getInstance(activity).restartLoader(112, null, HighlightedVersesActivity.this);

            return true;
        } else if (itemId == R.id.share_as_img) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");

            // The book number comes from the "libro" column of the row the cursor was moved to
            // above. The chapter comes from the row's label with its colon removed.
            int bookNr = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            int chapterCount = database.getChapterCount(bookNr);
            int chapterNr = Integer.parseInt(chapter);

            // Passes the chapter count, verse text, names, numbers and the configured share style
            // to openDailyVerse under the "Verse" tag.
            appConfig.openDailyVerse(context, "Verse", chapterCount, verseOnly, book, verse, chapterNr, bookNr, appConfig.getShareStyle(context));
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Column-to-view mapping for VerseAdapter, paired by index: texto goes to tguideUnchang,
     * numero to kstraighYears and capitulo to goutgoinFrom.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.tguideUnchang,
            R.id.kstraighYears,
            R.id.goutgoinFrom};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.earth_accoun);

        activity = this;
        // Configures the window through appConfig before any of the views below are created.
        appConfig.setupWindow(context, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Custom action bar layout whose text view, statusText, shows the screen title below.
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.destruc_uprig, null);
            statusText = actionBarView.findViewById(R.id.xsworddaFeeble);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Sets the shared AppState screen mode to 0 while this screen is active.
        AppState.screenMode = 0;
        if (analytics != null)
            analytics.logScreen(this, "Highlighted");

        statusText.setText(getResources().getString(R.string.ojesgoJerich));

        // The default font size comes from a string resource parsed as an int; onResume uses the
        // stored value.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        // Stored in AppState so that getView's formatText call uses the same text mode for every
        // row.
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");

        // forceLoad starts the query at once. Its result arrives through onLoadFinished, which
        // uses adapter and loadingContainer, both created later in this method.
        LoaderManager.getInstance(this).initLoader(112, null, HighlightedVersesActivity.this).forceLoad();

        highlightColor = getResources().getColor(R.color.fuqxdoUvoi);

        rootView = findViewById(android.R.id.content);

        // Without extras, or without a "Ver" key, startVerse stays 0 and no scroll is posted.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            startVerse = extras.getInt("Ver");
        }

        listView = findViewById(R.id.ntogetYourse);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Full-screen overlay in the highlight colour, with a 100 by 100 pixel spinner centred in
        // it. It is added over the content view and hidden when the load finishes.
        loadingContainer = new RelativeLayout(HighlightedVersesActivity.this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.fuqxdoUvoi));

        ProgressBar progressBar = new ProgressBar(HighlightedVersesActivity.this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams progressLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setIndeterminate(true);
        // The same spinner is also set as the list's empty view before it is moved into the
        // overlay.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, progressBarLayoutParams);

        rootView.addView(loadingContainer);

        //HEADER
        TextView headerView = new TextView(HighlightedVersesActivity.this);
        // Header with the same title as the action bar, added as not selectable. It is the reason
        // context menu positions are shifted by one.
        headerView.setText(getResources().getString(R.string.ojesgoJerich));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.tfoldiUesc));
        headerView.setPadding(appConfig.dpToPx(context, 15), appConfig.dpToPx(context, 15),
                0, appConfig.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);

        // A newly created TextView has no layout params, so normally the else branch builds the
        // AbsListView params used for the header.
        AbsListView.LayoutParams headerViewLayoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerViewLayoutParams != null) {
            headerViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerViewLayoutParams);
        listView.addHeaderView(headerView, null, false);

        // Starts with no cursor; onLoadFinished supplies one. FLAG_REGISTER_CONTENT_OBSERVER makes
        // the adapter observe its cursor for content changes.
        adapter = new VerseAdapter(
                HighlightedVersesActivity.this,
                R.layout.fearing_writin,
                null,
                fromColumns,
                toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the mapped columns and moves the adapter cursor to this
                // position, so the getCursor reads below see this row's values.
                View view = super.getView(position, convertView, parent);

                holder = (VerseAdapter.ViewHolder) view.getTag();
                ImageView menuImage;
                ImageView shareImage;

                cursor = getCursor();

                TextView tvContent = holder.text;
                TextView tvVerse = holder.number;
                TextView tvChapter = holder.chapter;
                TextView tvBook = holder.book;
                TextView tvComments = holder.commentary;
                TextView tvAnnotations = holder.note;

                menuImage = holder.favImage;
                shareImage = holder.shareImage;

                // Read before tvChapter is re-labelled below: the adapter has just bound the raw
                // "capitulo" value, so "12" parses, whereas a recycled row's "12:" would not.
                String chapter = tvChapter.getText().toString();
                String verse = tvVerse.getText().toString();

                // REPLACE QUOTES
                String verseVisible = appConfig.formatText(tvContent.getText().toString(), AppState.textMode);

                tvContent.setText(Html.fromHtml(verseVisible));

                // "mark" selects the row colour and "bis" selects italic; both are read as strings
                // and compared with "0" and "1".
                String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String verseStyle = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                int chapterNr = Integer.parseInt(chapter);
                int verseNr = Integer.parseInt(verse);
                int bookNr = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // bookNumber from getBookNumber is used for the commentary and note lookups, while
                // bookNr itself is used for the book name and the chapter count.
                int bookNumber = database.getBookNumber(bookNr);
                final String book = database.getBookName(bookNr);

                tvBook.setText(book);
                tvChapter.setText(String.format("%s:", chapter));

                // A mark other than "0" picks a colour through getMarkColor, so mark "2" calls
                // getMarkColor(2). Unmarked rows get highlightColor, which onCreateContextMenu
                // relies on to tell the two cases apart.
                if (!marked.equals("0")) {
                    String bgColor = appConfig.getMarkColor(Integer.parseInt(marked));
                    view.setBackgroundColor(appConfig.resolveColor(context, bgColor));

                    //update bg colors depending from marked bg and modification
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareImage.setColorFilter(HighlightedVersesActivity.this.context.getResources().getColor(R.color.obresSide));
                        menuImage.setColorFilter(HighlightedVersesActivity.this.context.getResources().getColor(R.color.zfgxzoUat));
                        tvChapter.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        tvVerse.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                        tvBook.setTextColor(context.getResources().getColor(R.color.zfgxzoUat));
                    }

                } else {
                    view.setBackgroundColor(highlightColor);

                    shareImage.setColorFilter(context.getResources().getColor(R.color.egrapeJriqo));
                    menuImage.setColorFilter(context.getResources().getColor(R.color.tfoldiUesc));

                    tvChapter.setTextColor(context.getResources().getColor(R.color.obresSide));
                    tvVerse.setTextColor(context.getResources().getColor(R.color.obresSide));
                    tvBook.setTextColor(context.getResources().getColor(R.color.obresSide));
                }

                // Sets the style explicitly in both cases, so a recycled row never keeps italic
                // from a previous verse.
                tvContent.setTypeface(null, verseStyle.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Commentary is looked up only when string resource bgedaliaDark is "1". In every
                // other case the view is hidden and cleared, so a recycled row shows no old text
                // and the context menu sees an empty commentary.
                String exportNotes = getResources().getString(R.string.bgedaliaDark);
                if (exportNotes.equals("1")) {
                    String comment = database.getCommentary(bookNumber, chapterNr, verseNr);
                    if (comment != null) {
                        tvComments.setVisibility(View.VISIBLE);
                        tvComments.setText(Html.fromHtml(comment));
                    } else {
                        tvComments.setVisibility(View.GONE);
                        tvComments.setText("");
                    }
                } else {
                    tvComments.setVisibility(View.GONE);
                    tvComments.setText("");
                }

                // Notes follow the same rule, gated by string resource teapcgGjfot.
                String exportAnnotations = getResources().getString(R.string.teapcgGjfot);
                if (exportAnnotations.equals("1")) {
                    String annotation = database.getNote(bookNumber, chapterNr, verseNr);
                    if (annotation != null) {
                        tvAnnotations.setVisibility(View.VISIBLE);

                        // Only the text before the first '|' is shown; a note of "pray
                        // daily|extra" displays "pray daily".
                        String[] annotationParts = annotation.split("\\|");
                        tvAnnotations.setText(annotationParts[0]);
                    } else {
                        tvAnnotations.setVisibility(View.GONE);
                        tvAnnotations.setText("");
                    }
                } else {
                    tvAnnotations.setVisibility(View.GONE);
                    tvAnnotations.setText("");
                }

                // Opens the chapter at this verse with the "Mark" tag, using the book, chapter and
                // verse values captured when this row was bound.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appConfig.openChapter(context, book, chapterNr, bookNr, verseNr, database.getChapterCount(bookNr), 0, "Mark");
                    }
                });

                // openContextMenu on the icon passes the request up to the ListView registered in
                // onCreate, which builds the row's context menu as a long press would.
                menuImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text is built on click from the values captured at bind time,
                        // using the formatted verse text.
                        String facebookText = appConfig.buildShareText(context, "FB", book, chapter, verse, verseVisible);
                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(facebookText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(HighlightedVersesActivity.this);
                        shareDialog.show(content);
                    }
                });
                return view;
            }
        };

        // Registers the list so that a long press or the row icon calls onCreateContextMenu with
        // AdapterContextMenuInfo for the row.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                view.setSelected(true);
                // A tap marks the row selected and re-queries through loader 112.
                LoaderManager.getInstance(activity).restartLoader(112, null, HighlightedVersesActivity.this);
            }
        });

        if (startVerse != 0) {
            // Posted so the selection is applied after the list has its adapter and has been laid
            // out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(startVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // The menu is inflated for each long press; the code below changes visibility and titles
        // for this row only.
        inflater.inflate(R.menu.prison_offerin, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout linearLayout = (LinearLayout) info.targetView;
        // The row's ViewHolder holds the texts getView displayed, which decide the commentary and
        // note items.
        VerseAdapter.ViewHolder tag = (VerseAdapter.ViewHolder) linearLayout.getTag();

        TextView tvComments = tag.commentary;
        TextView tvAnnotations = tag.note;

        String verseId = String.valueOf(info.id);
        String comment = String.valueOf(tvComments.getText());
        String annotation = String.valueOf(tvAnnotations.getText());

        // The listen item is always hidden here.
        listen.setVisible(false);

        String exportNotes = getResources().getString(R.string.bgedaliaDark);
        // The copy-commentary item is hidden when commentaries are turned off by resource, when
        // the commentary is empty, or when it equals the text of string resource reveryoVgjzf.
        if (exportNotes.equals("0")) {
            copyCommentItem.setVisible(false);
        }

        if ((comment.equals("")) || (comment.contentEquals(context.getResources().getText(R.string.reveryoVgjzf)))) {
            copyCommentItem.setVisible(false);
        }

        String exportAnnotations = getResources().getString(R.string.teapcgGjfot);
        // The note item is hidden when notes are turned off. When a note is shown and is not the
        // jcrvnkPlease text, the note item is retitled and item 7777 is added at order 9 to copy
        // it.
        if (exportAnnotations.equals("0")) {
            noteItem.setVisible(false);
        } else if (!annotation.equals("") && !annotation.contentEquals(context.getResources().getText(R.string.jcrvnkPlease))) {
            noteItem.setTitle(getResources().getText(R.string.uuycObjp));

            menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.tbedsNzkb));
        }

        whats.setVisible(appConfig.isWhatsAppInstalled(context));

        // The favourite title changes only when the verse is already a favourite; otherwise the
        // inflated title stays.
        if (database.isFavorite(verseId)) fav.setTitle(getResources().getText(R.string.nsxevUplift));

        // getView sets the row background with setBackgroundColor, which makes it a ColorDrawable.
        // A colour equal to highlightColor means the row is unmarked and selects the ldamageChief
        // title; any other colour selects ifacePossibl.
        ColorDrawable verseBackground = (ColorDrawable) linearLayout.getBackground();
        if (verseBackground.getColor() == highlightColor) {
            mark.setTitle(getResources().getText(R.string.ldamageChief));
        } else {
            mark.setTitle(getResources().getText(R.string.ifacePossibl));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.moved_again, menu);

        MenuItem highlight = menu.findItem(R.id.menu_high);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // The store and video entries appear only when their "str" and "vid" features are enabled.
        if (!appConfig.isFeatureEnabled(context, "str"))
            store.setVisible(false);

        if (!appConfig.isFeatureEnabled(context, "vid"))
            video.setVisible(false);

        // The highlight entry is hidden on this screen.
        highlight.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cursor, closes the one last kept in the field and clears the list's
        // adapter. The note editor is released only if this activity opened it.
        if (adapter != null)
            adapter.swapCursor(null);
        if (cursor != null)
            cursor.close();
        if (listView != null)
            listView.setAdapter(null);
        if (holder != null)
            holder = null;

        if (noteAdded) {
            NoteEditor.instance.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch logs an analytics event when analytics is available, then opens its target
        // and returns true.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Favorites");
            Intent intent = new Intent(this, RightSisters.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Notes");
            Intent intent = new Intent(this, HeariMight.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Settings");
            Intent intent = new Intent(this, WrathPleased.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Feedback");
            // Email intent with the message/rfc822 type, sent to the address in resource
            // zoutcomAjrs with the package name in the subject.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zoutcomAjrs)});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.kbwonhDamagi)));
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Store");
            appConfig.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Video");
            appConfig.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Remove ads");
            // If either of the two required string resources is empty, the click is consumed and
            // nothing opens.
            if (context.getResources().getString(R.string.jjzetPgvwn).equals("")
                    || context.getResources().getString(R.string.lxrokDistanc).equals(""))
                return true;
            Intent intent = new Intent(this, ProducWaters.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Home");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == android.R.id.home) {
            // The up button acts like back, then still passes the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15 gives
        // "1.15f", parsed as 1.15. The trailing 'f' is accepted by Float.parseFloat.
        String fontScale = "1." + fontSize + "f";
        appConfig.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // The "ExtraData" preference is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
