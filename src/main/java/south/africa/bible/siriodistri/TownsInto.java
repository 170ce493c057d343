/*
 * Shows the chapters of one book as a grid of numbers and opens the tapped chapter in
 * VersesActivity. onCreate reads the book id and name from the launching intent and starts a
 * cursor loader. The loader's rows fill the grid through a TextCursorAdapter, which marks the
 * chapter last stored for that book. When the load finishes, the row count is kept as the chapter
 * count and passed along with the tapped chapter. The options menu leads to other screens or
 * toggles night mode and recreates the activity, while the lifecycle methods reapply the font
 * scale, restart the screen after a stop and release the cursor, popup and dialog.
 */
package south.africa.bible.siriodistri;

import android.app.Dialog;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.verse.VerseImageActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapter.TextCursorAdapter;
import popup.TitlePopup;

import south.africa.bible.BaseActivity;
import south.africa.bible.AppState;
import south.africa.bible.R;
import south.africa.bible.HomeActivity;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

public class TownsInto extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * columns and viewIds pair up by index: the cursor column "capitulo" is bound to the text view
     * qstreetsFpm in each grid cell.
     */
    String[] columns = {"capitulo"};
    int[] viewIds = {R.id.qstreetsFpm};
    /**
     * bookId and dailyFlag come from the intent extras; chapterCount stays null until
     * onLoadFinished sets it from the cursor's row count.
     */
    private Integer bookId, dailyFlag, chapterCount;
    private String bookName, openedFrom, selectedChapter;
    private TextView selectedView, titleView;
    private TextCursorAdapter adapter;
    private TextCursorAdapter.ViewHolder viewHolder;
    private AppCompatActivity activity;
    private Dialog rateDialog;
    private GridView gridView;
    private int nightMode, fontSize;
    /**
     * Set once the title popup has been opened, so onStop and onDestroy dismiss it only when it
     * was shown.
     */
    private boolean titlePopupShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_sayings);
        activity = this;
        appConfig.setupWindow(context, getWindow());
        // Resets the shared launch counter each time this screen is created.
        AppState.launchCount = 0;
        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreen(this, "Chapters");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 for a missing key, so dailyFlag is 0 unless the caller sent
            // "Daily"; the click handler uses that value to decide whether to finish.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            openedFrom = extras.getString("gavzIduet");
            // Loader id 112 leads to onCreateLoader below, and forceLoad requests the query now;
            // results arrive in onLoadFinished.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            // The chapter remembered for this book name drives the highlight in getView and the
            // initial scroll at the end of onCreate.
            selectedChapter = appConfig.getLastChapter(context, bookName);
            nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default font size is a string resource parsed as an integer, so that resource
            // must hold digits.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
            int shortcut = prefs.getInt("ShorcutInstalled", 0);
            int runCount = prefs.getInt("numRun", 0);
            int rate = prefs.getInt("rateMeCall", 0);

            // Only a launch from the main screen clears the first-launch flag.
            if (openedFrom != null && openedFrom.equals("Main")) {
                if (appConfig.isFirstLaunch(context)) {
                    appConfig.setFirstLaunch(context, false);
                }
            }

            // Nothing is offered before the second run. On an even run count with no rating
            // recorded the rate dialog appears, e.g. numRun 4 and rateMeCall 0. Otherwise, e.g.
            // numRun 3, a shortcut is installed when the stored shortcut version differs from the
            // current one and installing is possible.
            if (runCount >= 2) {
                if (runCount % 2 == 0 && rate == 0) {
                    rateDialog = appConfig.showRateDialog(activity, "dial");
                } else {
                    if (shortcut != appConfig.getShortcutVersion(context)) {
                        if (appConfig.canInstallShortcut(context)) {
                            appConfig.installShortcut(context);
                        }
                    }
                }
            }
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The default title is hidden and a custom view carrying the book name replaces
                // it; tapping that view later opens the title popup.
                actionBar.setDisplayShowTitleEnabled(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(R.layout.destruc_uprig, null);
                titleView = customView.findViewById(R.id.xsworddaFeeble);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            gridView = findViewById(R.id.cdyizpRbjwx);
            // Single choice mode is what lets setItemChecked in getView mark one chapter as
            // checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            adapter = new TextCursorAdapter(this,
                R.layout.unveil_nothing,
                null,
                columns,
                viewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // The tag is the holder set up by TextCursorAdapter; a view without one keeps
                    // its default look.
                    viewHolder = (TextCursorAdapter.ViewHolder) view.getTag();
                    if (viewHolder != null) {
                        TextView chapView = viewHolder.textView;
                        // Matching is by displayed text, so a cell reading "3" is highlighted when
                        // the stored chapter is "3". Every other cell is reset to the plain
                        // background, which matters because recycled views may still carry the
                        // highlight.
                        if (chapView.getText().toString().equals(selectedChapter)) {
                            gridView.setItemChecked(position, true);
                            chapView.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.ciwhr_church));
                            chapView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chapView.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.levit_awake));
                            chapView.setTextColor(getResources().getColor(R.color.obresSide));
                        }
                    }
                    return view;
                }
            };

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView list, View view, int position, long id) {
                    // The tapped cell is restyled right away with its own selected drawable before
                    // the next screen opens.
                    selectedView = view.findViewById(R.id.qstreetsFpm);
                    Integer chapter = Integer.valueOf(selectedView.getText().toString());
                    view.setSelected(true);
                    selectedView.setBackgroundResource(R.drawable.another_zektw);
                    selectedView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved under "last" plus the book name, so each book keeps its own last
                    // chapter.
                    editor.putString("last" + bookName, String.valueOf(chapter));
                    editor.apply();
                    Intent in = new Intent(TownsInto.this, VersesActivity.class);
                    in.putExtra("Book", bookId);
                    in.putExtra("Chap", chapter);
                    // chapterCount is whatever onLoadFinished last stored from the cursor.
                    in.putExtra("ChapQuant", chapterCount);
                    in.putExtra("BookName", bookName);
                    in.putExtra("gavzIduet", "Chap");
                    // When opened from the daily flow, this screen closes before the verses open,
                    // so going back does not return here.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(in);
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current book id to the popup.
                    TitlePopup.INSTANCE.show(TownsInto.this, bookId);
                    titlePopupShown = true;
                }
            });
        }
        if (selectedChapter != null) {
            // The post waits until the grid has laid out. Chapters are counted from 1 and adapter
            // positions from 0, so chapter 5 scrolls to position 4. selectedChapter is only
            // set inside the extras block, so gridView is non-null here.
            gridView.post(new Runnable() {
                public void run() {
                    gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.peopl_fathers, menu);
        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        home.setVisible(true);
        if (!appConfig.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!appConfig.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        // With night mode on, the item shows the title for switching back.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.sgabbathNinev));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent in;
        int itemId = item.getItemId();
        // Branches that assign in fall through to the shared startActivity at the end; branches
        // that act directly return true themselves.
        if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Home");
            }
            in = new Intent(this, HomeActivity.class);

        } else if (itemId == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            }
            in = new Intent(this, RightSisters.class);

        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            }
            in = new Intent(this, HeariMight.class);
        } else if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            }
            in = new Intent(this, HighlightedVersesActivity.class);

        } else if (itemId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            // Entries 0 to 5 and 7 are read by position, so a non-empty saved list must hold at
            // least eight items, with numbers at indexes 0, 2, 5 and 7; index 6 is not used here.
            // An empty list does nothing but still consumes the click.
            ArrayList<String> verses = appConfig.getSavedList(context, "dailyVerse");
            if (verses.size() > 0) {
                int dailyChapterCount = Integer.parseInt(verses.get(0));
                String verseText = verses.get(1);
                int dailyBookId = Integer.parseInt(verses.get(2));
                String bookName = verses.get(3);
                String verseNumber = verses.get(4);
                int chapter = Integer.parseInt(verses.get(5));
                int background = Integer.parseInt(verses.get(7));
                appConfig.openDailyVerse(context, "Chap", dailyChapterCount, verseText, bookName, verseNumber, chapter, dailyBookId, background);
            }
            return true;
        } else if (itemId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }
            in = new Intent(this, VerseImageActivity.class);
            in.putExtra("gavzIduet", "Random");

        } else if (itemId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            }
            // Any stored mode other than MODE_NIGHT_NO, including follow-system, switches to day
            // mode; only MODE_NIGHT_NO switches to night.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // The new mode is saved under the same key onCreate reads, then recreate rebuilds the
            // screen so the theme and the menu title follow it.
            prefs.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        } else if (itemId == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }
            appConfig.openRateUs(context);
            return true;

        } else if (itemId == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            }
            in = new Intent(Intent.ACTION_VIEW);
            // The link comes from a string resource and opens in whatever app handles ACTION_VIEW
            // for it.
            in.setData(Uri.parse(getResources().getString(R.string.qzebedeeStrengt)));

        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            }
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zoutcomAjrs)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + getPackageName());
            // The rfc822 type steers the chooser toward mail apps; the subject is a resource text
            // followed by the package name.
            email.setType("message/rfc822");
            in = Intent.createChooser(email, getResources().getString(R.string.kbwonhDamagi));


        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            }
            in = new Intent(this, WrathPleased.class);

        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }
            // If either of these two string resources is empty, the item does nothing and the
            // remove-ads screen is not opened.
            if (context.getResources().getString(R.string.jjzetPgvwn).equals("") || context.getResources().getString(R.string.lxrokDistanc).equals("")) {
                return true;
            } else {
                in = new Intent(this, ProducWaters.class);
            }

        } else if (itemId == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.uadditiMattan));
            // The shared text ends with a store listing link built from this app's package name.
            String text = getResources().getString(R.string.lnewlyGreen) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            in = Intent.createChooser(shareIntent, getResources().getString(R.string.iwereOpfhm));

        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            }
            appConfig.openFeature(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            }
            appConfig.openFeature(context, "vid");
            return true;

        } else if (itemId == android.R.id.home) {
            // Back handling runs first, including the return to HomeActivity for "Remember", and
            // then the superclass gets the event.
            onBackPressed();
            return super.onOptionsItemSelected(item);

        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(in);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back step, a screen opened from "Remember" also starts HomeActivity
        // with the same origin tag.
        if (openedFrom != null) {
            if (openedFrom.equals("Remember")) {
                Intent in = new Intent(this, HomeActivity.class);
                in.putExtra("gavzIduet", "Remember");
                startActivity(in);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed when the screen leaves view so the popup does not stay up over other screens.
        if (titlePopupShown) {
            TitlePopup.INSTANCE.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored font size becomes the fractional part of the scale, e.g. 1.<size>
        String fontScaleText = "1." + fontSize + "f";
        // For a stored size of 5 the text is "1.5f", which parseFloat reads as 1.5; a size of 10
        // gives 1.10, that is 1.1.
        appConfig.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back after a stop finishes this instance and starts a fresh one with the same
        // intent, so onCreate rereads the preferences and reloads the chapters.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaching the cursor and then the adapter drops the grid's references to the loaded
            // data.
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (titlePopupShown) {
            TitlePopup.INSTANCE.dismiss();
        }
        if (rateDialog != null) {
            // Closes a rate dialog opened in onCreate so it does not outlive the activity.
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The chapters URI comes from the shared helper instance; the book id is passed in the
        // sort-order argument, which is the only place this query names the book.
        Uri uri = EffectDecisio.getInstance().chaptersUri;
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or already closed cursor is ignored, leaving the grid and chapterCount as they
        // were.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // One row per chapter, so a book with 50 rows reports 50 chapters to VersesActivity.
            chapterCount = data.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor hands back the old cursor, which is closed here so it is not left open
            // after the reset.
            Cursor c = adapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }
}
