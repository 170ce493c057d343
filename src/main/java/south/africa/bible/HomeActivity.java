/*
 * Shows the Bible books as a grid backed by a CursorLoader, with three tabs that each point the
 * loader at a different books Uri. selectTab stores the chosen Uri in cursorUri and queues a
 * scroll toward lastBook. A tab click or swipe then restarts loader 112, so onCreateLoader queries
 * that Uri and onLoadFinished swaps the rows into the adapter. The chosen tab, last book, run
 * count and night mode persist in prefs across launches. onCreate also records permission state,
 * counts launches to decide on prompt dialogs and reads ExtraData, which onResume turns into a
 * one-time jump to another screen, while the options menu and the back-press dialog route to other
 * screens, links or app exit.
 */
package south.africa.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import adapter.BookCursorAdapter;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import common.SwipeTouchListener;
import south.africa.bible.siriodistri.TownsInto;
import south.africa.bible.siriodistri.RightSisters;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.siriodistri.ProducWaters;
import south.africa.bible.verse.VerseImageActivity;
import south.africa.bible.cgkeiouqkj.EffectDecisio;
import south.africa.bible.cgkeiouqkj.WrathPleased;

/**
 * Implements the loader callbacks for the single book loader, id 112, and the EasyPermissions
 * callbacks so permission results can be delivered here.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * selectTab highlights one of these labels and resets the other two, and navigateTab switches
     * tabs by clicking them.
     */
    private TextView allBooksTab;
    private TextView newTestamentTab;
    private TextView oldTestamentTab;
    /** Books to Display to the user */
    private GridView bookGrid;
    /** Cursor adapter for the book grid */
    private BookCursorAdapter cursorAdapter;
    /**
     * Parsed from a string resource in onCreate; selectTab compares lastBook against it to pick
     * the scroll target on the old and new tabs, and a value below 30 hides the ad container.
     * Being static, it keeps the last parsed value for every instance.
     */
    public static int thresholdValue;
    /** Uri to show what tab the user is on */
    private Uri cursorUri;
    /** last selected book */
    private int lastBook;
    /** Bible text size*/
    private int fontSize;
    private AppCompatActivity activity;
    private Dialog playDialog;
    private TextView selectedBookView;
    private TextView titleView;
    /**
     * The ExtraData value read once in onCreate; onResume maps it to a screen and clears it after
     * starting that screen.
     */
    private String pendingExtra;
    /** Column name which the content provider uses */
    private final String[] cursorColumns = {"nombre"};
    /** View id where the book names will be placed */
    private final int[] viewIds = {R.id.xmenservZxrhj};
    /**
     * AppCompatDelegate mode loaded from the modType key; the night menu item toggles it and
     * onCreateOptionsMenu uses it to pick that item's title.
     */
    private int nightMode;
    /** Adapter listener */
    private BookCursorAdapter.Listener adapterListener;
    private Dialog exitDialog, toolDialog;
    /**
     * Holds the gavzIduet extra; it is reset to "nulo" when the extra is missing or empty, so the
     * equals calls on it never see null.
     */
    private String launchSource = "nulo";

    // Runnable referenciado a instancia para poder removerlo en onPause/onDestroy
    private Runnable scrollRunnable;

    // Editor de SharedPreferences cacheado
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result on lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied, both of which do nothing here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Builds the request EasyPermissions uses to show a rationale dialog before the system prompt,
     * taking the texts and dialog theme from resources; onCreate uses it with request code 20 for
     * notifications.
     */
    private PermissionRequest createPermissionRationale(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.bquartAttac))
                .setPositiveButtonText(context.getString(R.string.eondirPrice))
                .setNegativeButtonText(context.getString(R.string.gyeasmWeari))
                .setTheme(R.style.ubaptismPtbwa)
                .build();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the grid stops reading it, then closes the cursor that swapCursor
        // hands back.
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Waits 500 ms before moving the grid. For position 10 it selects item 9 and then
     * smooth-scrolls item 8 to the top over 120 ms. A position of 0 or less leaves the grid where
     * it is, which is how selectTab asks for no scroll.
     */
    public void scrollToPosition(final GridView grid, final int position) {
        if (grid != null) {
            // Usamos variable de instancia para poder removerlo en onPause/onDestroy
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            grid.postDelayed(scrollRunnable, 500);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // selectTab normally sets cursorUri before the loader starts; the all-books Uri is only a
        // fallback.
        if (cursorUri == null)
            cursorUri = EffectDecisio.getInstance().booksUri;
        // Queries the whole Uri with no projection, selection or sort order, so the row order
        // comes from the provider.
        return new CursorLoader(activity, cursorUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, and the adapter keeps the rows it already had.
        if (data != null && !data.isClosed())
            cursorAdapter.swapCursor(data);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly: each press builds a new dialog, and the app
        // only leaves through its yes or more buttons.
        exitDialog = new Dialog(this, R.style.ubaptismPtbwa);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout exitLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.jesus_teachin, null);
        Button yes =  exitLayout.findViewById(R.id.yes);
        Button more = exitLayout.findViewById(R.id.more);
        Button no =  exitLayout.findViewById(R.id.no);
        ImageView closeDialog =  exitLayout.findViewById(R.id.aonrushUnworke);

        exitDialog.setContentView(exitLayout);
        // Skips show while the activity is finishing, so the dialog is not attached to a window
        // that is going away.
        if (activity != null && !activity.isFinishing())
            exitDialog.show();

        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Marks the app as not running before finishAffinity closes this activity and
                // those below it in the task that share its affinity.
                appConfig.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Same exit path as yes, but it first opens the link from the qzebedeeStrengt
                // string resource with ACTION_VIEW.
                analytics.logEvent(context, "Exit menu", "Button", "More");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.qzebedeeStrengt)));
                startActivity(i);
                appConfig.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the app open; the dialog is only dismissed.
                exitDialog.dismiss();
            }
        });

        closeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });

    }

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.still_nation);
        // The inner listeners, the loader and the isFinishing checks all reach the activity
        // through this field.
        activity = this;

        appConfig.setupWindow(context, getWindow());

        allBooksTab = findViewById(R.id.qprotestKcfh);
        oldTestamentTab = findViewById(R.id.xpushedRooting);
        newTestamentTab = findViewById(R.id.znightsMghw);

        // Integer.parseInt throws NumberFormatException here if the resource text is not a whole
        // number.
        thresholdValue = Integer.parseInt(context.getString(R.string.hwouldStepha));

        LinearLayout adView = findViewById(R.id.ccrusheBusine);
        if(thresholdValue < 30) adView.setVisibility(View.GONE);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the saved text mode, font size, last book and tab, run count, night mode, pending
        // extra and both prompt flags before any view depends on them; fontSize falls back to the
        // pzxsfmDesires resource.
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));

        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "qprotestKcfh");

        int runCount = prefs.getInt("numRun", 0);
        prefs.getInt("isAlarm", 0);

        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        defaultPreferences.getString("verTime", appConfig.getDefaultTime());
        pendingExtra = prefs.getString("ExtraData", "");

        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // Each create writes the current state of three permissions to the default preferences as
        // pref_perm_location, pref_perm_state and pref_perm_overlay; below API 23 overlay is
        // recorded as false because canDrawOverlays only exists from that level.
        boolean locationPermissionGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean phonePermissionGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            overlayPermissionGranted = Settings.canDrawOverlays(context);

        defaultPreferences.edit().putBoolean("pref_perm_location", locationPermissionGranted).apply();
        defaultPreferences.edit().putBoolean("pref_perm_state", phonePermissionGranted).apply();
        defaultPreferences.edit().putBoolean("pref_perm_overlay", overlayPermissionGranted).apply();

        // Cachear el editor una sola vez
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // This one editor serves the tab and book listeners, and each of their puts ends with
        // apply, so every change is written at once.
        prefsEditor = prefs.edit();

        /* Dark Mode */
        AppCompatDelegate.setDefaultNightMode(nightMode);

        /* Get Action */
        Bundle extras = getIntent().getExtras();
        // Only the gavzIduet extra is read; a missing key gives null, which is replaced with
        // "nulo" below.
        if (extras != null && !extras.isEmpty()) {
            launchSource = extras.getString("gavzIduet");
        }
        if (launchSource == null || launchSource.isEmpty())
            launchSource = "nulo";

        // This runs on every create, including the recreate after a night-mode change.
        if (analytics != null)
            analytics.logScreen(this, "Home");

        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            // runCount counts only launches from "Splash" or "IntroActivity". The tool prompt fires
            // on even runs from 2 on (2, 4, 6, ...) while rateMeTool is 0. The play dialog fires
            // only on the listed run counts, such as 3 or 11, while rateMeNow is 0 and
            // canShowRateDialog allows it.
            runCount += 1;
            prefs.edit().putInt("numRun", runCount).apply();

            // Setup runs only when appConfig reports it is needed, and only on launches from
            // Splash or IntroActivity.
            if (appConfig.shouldRunSetup(context))
                appConfig.runSetup(context);

            // Rate Us
            if(rateMeTool == 0 && runCount >= 2 && runCount % 2 == 0)
                toolDialog = appConfig.showPromptDialog(activity, "tool");

            if (rateMeNow == 0 && (runCount == 3 || runCount == 5 || runCount == 7 || runCount == 11 || runCount == 15 ||
                    runCount == 19 || runCount == 23 || runCount == 27 || runCount == 33 || runCount == 39 || runCount == 45)
                    && appConfig.canShowRateDialog(context) && launchSource != null && analytics != null) {

                // Kept in playDialog so onDestroy can dismiss it.
                playDialog = appConfig.showPlayDialog(context, activity);
            }

        }

        // Replaces the action bar title with a custom view whose title text opens the play dialog
        // when tapped; the elevation is set to zero so the bar casts no shadow.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.destruc_uprig, null);
            titleView =  customView.findViewById(R.id.xsworddaFeeble);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);

            titleView.setText(getResources().getString(R.string.xqibePzbfi));
        }

        //============================//
        // Book grid
        bookGrid = findViewById(R.id.hrztSkubg);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode (AbsListView.CHOICE_MODE_SINGLE);
        // Runs before the loader starts, so cursorUri already points at the saved tab when
        // onCreateLoader runs; it also queues the scroll toward lastBook.
        selectTab(lastTab, bookGrid);

        //============================//

        //============================//
        // Initializes the book loader
        LoaderManager supportLoaderManager = LoaderManager.getInstance(activity);
        // initLoader reuses an existing loader with id 112, for example across a configuration
        // change, while the tab listeners call restartLoader with the same id to force a new
        // query.
        supportLoaderManager.initLoader(112, null, this);

        // Starts with a null cursor until onLoadFinished supplies the rows;
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch each cursor it is given for
        // content changes.
        cursorAdapter = new BookCursorAdapter(context, R.layout.shget_churc, null, cursorColumns, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };

        bookGrid.setAdapter(cursorAdapter);

        //============================//

        //============================//
        // When clicking on the all-books tab
        allBooksTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tab listener runs in the same order: animate the grid, save the tab key,
                // restyle the tabs and set cursorUri through selectTab, then restart the loader so
                // onCreateLoader queries the new Uri.
                appConfig.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "qprotestKcfh").apply();
                selectTab("qprotestKcfh", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });
        //============================//

        //============================//
        // When clicking on the old testament tab
        oldTestamentTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same sequence, using the xpushedRooting key and booksOldUri.
                appConfig.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "xpushedRooting").apply();
                selectTab("xpushedRooting", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });
        //============================//

        //============================//
        // When clicking on the new testament tab
        newTestamentTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same sequence, using the znightsMghw key and booksNewUri.
                appConfig.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "znightsMghw").apply();
                selectTab("znightsMghw", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });
        //============================//

        //============================//
        // When a book is clicked
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book name comes from the clicked cell's text, not from the cursor.
                selectedBookView = view.findViewById(R.id.xmenservZxrhj);
                String selectedBook = selectedBookView.getText().toString();

                // Stores the row id, not the grid position; selectTab later passes this value to
                // scrollToPosition as a position.
                prefsEditor.putInt("lastBook", (int) id).apply();

                view.setSelected(true);

                // TownsInto receives the row id as Book, the shown name as BookName, and Main as
                // gavzIduet.
                Intent intent = new Intent(HomeActivity.this, TownsInto.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", selectedBook);
                intent.putExtra("gavzIduet", "Main");
                startActivity(intent);
            }
        });
        //============================//

        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.logEvent(context,"Home title", "Click", "Play");
                playDialog = appConfig.showPlayDialog(context, HomeActivity.this );
            }
        });

        // onPrev and onNext switch tabs through navigateTab, so the grid has to keep this touch
        // listener.
        bookGrid.setOnTouchListener(new SwipeTouchListener(HomeActivity.this) {

            @Override
            public void onPrev() {
                navigateTab("prev");
            }

            @Override
            public void onNext() {
                navigateTab("next");
            }
        });

        appConfig.init(AppState.getInstance());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, posting notifications needs a runtime grant; the request goes
            // through EasyPermissions with code 20 and a rationale, and the result returns through
            // onRequestPermissionsResult.
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionRequest permissionRationale = createPermissionRationale(20, Manifest.permission.POST_NOTIFICATIONS);
                EasyPermissions.requestPermissions(permissionRationale);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.peopl_fathers, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // The store and video entries stay hidden unless appConfig enables the str and vid
        // features, the same keys that openFeature receives.
        if(!appConfig.isFeatureEnabled(context, "str"))
            store.setVisible(false);

        if(!appConfig.isFeatureEnabled(context, "vid"))
            video.setVisible(false);

        // Only the night item's title depends on the mode; it shows the sgabbathNinev text while
        // night mode is on.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)
            night.setTitle(getResources().getString(R.string.sgabbathNinev));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Branches that handle their item themselves return early; every other branch leaves an
        // intent for the single startActivity at the end.
        Intent intent = null;

        if (item.getItemId() == R.id.menu_fav) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            intent = new Intent(this, RightSisters.class);

        } else if (item.getItemId() == R.id.menu_notes) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            intent = new Intent(this, HeariMight.class);

        } else if (item.getItemId() == R.id.menu_high) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            intent = new Intent(this, HighlightedVersesActivity.class);

        } else if (item.getItemId() == R.id.menu_daily) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            // The saved list is read by index: 0 chapter count, 1 text, 2 book id, 3 book name, 4
            // verse number, 5 chapter and 7 background, while index 6 is not read. An empty list
            // falls through to a random verse image.
            ArrayList<String> dailyVerse = appConfig.getSavedList(context, "dailyVerse");
            if(dailyVerse.size() > 0) {
                int chapterCount = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                String verseNumber = dailyVerse.get(4);
                int chapter = Integer.parseInt(dailyVerse.get(5));
                int background = Integer.parseInt(dailyVerse.get(7));

                appConfig.openDailyVerse(context, "Main", chapterCount, verseText, bookName, verseNumber, chapter, bookId, background);
                return true;
            }

            intent = new Intent(this, VerseImageActivity.class);
            intent.putExtra("gavzIduet", "Random");

        } else if (item.getItemId() == R.id.menu_random) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(this, VerseImageActivity.class);
            intent.putExtra("gavzIduet", "Random");

        } else if (item.getItemId() == R.id.menu_night) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Night");
            // Any other stored value switches to MODE_NIGHT_NO.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;

            } else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }

            // The new mode is saved before recreate, so the next onCreate reads it back from
            // modType and applies it.
            prefs.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing())
                activity.recreate();
            return true;

        } else if (item.getItemId() == R.id.menu_rateus) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");
            appConfig.openRateUs(context);
            return true;

        } else if (item.getItemId() == R.id.menu_more) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.qzebedeeStrengt)));

        } else if (item.getItemId() == R.id.menu_feedback) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Feedback");
            intent = new Intent(Intent.ACTION_SEND);

            // EXTRA_EMAIL takes an array of addresses, and the message/rfc822 type points the
            // chooser at mail apps.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.zoutcomAjrs)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + getPackageName());
            intent.setType("message/rfc822");

            intent = Intent.createChooser(intent, getResources().getString(R.string.kbwonhDamagi));

        } else if (item.getItemId() == R.id.menu_settings) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Settings");
            intent = new Intent(this, WrathPleased.class);

        } else if (item.getItemId() == R.id.menu_ads) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            // Nothing opens when either of these two resource strings is empty.
            if (getResources().getString(R.string.jjzetPgvwn).equals("") || getResources().getString(R.string.lxrokDistanc).equals("")) {
                return true;
            } else {
                intent = new Intent(this, ProducWaters.class);
            }

        } else if (item.getItemId() == R.id.menu_share) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Share app");

            // The share text ends with a Play Store link built from this app's package name.
            String msg = getResources().getString(R.string.lnewlyGreen) + "\n https://play.google.com/store/apps/details?id=" +
                    getApplicationContext().getPackageName();
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.uadditiMattan));
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.iwereOpfhm));

        } else if (item.getItemId() == R.id.menu_store) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Store");
            appConfig.openFeature(context, "str");
            return true;

        } else if (item.getItemId() == R.id.menu_video) {
            if(analytics != null)
                analytics.logEvent(context, "Home menu", "Click", "Video");
            appConfig.openFeature(context, "vid");
            return true;

        } else {
            // Any other item is reported as handled and nothing happens.
            return true;
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tells appConfig this screen is no longer active before the views and dialogs are
        // released.
        appConfig.setActivityActive(false, this);

        pendingExtra = null;

        // Liberar recursos
        if (bookGrid != null) {
            // Detaches the adapter from the grid; swapCursor(null) below then drops the cursor
            // without closing it.
            bookGrid.setAdapter(null);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (adapterListener != null) {
            adapterListener = null;
        }

        // Dismisses each dialog that was created, so none outlives the window it was shown in.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Remover el Runnable pendiente para evitar memory leak
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }

        // Limpiar ExtraData
        getApplicationContext()
                .getSharedPreferences("BiblePreferences", android.content.Context.MODE_MULTI_PROCESS)
                .edit()
                .putString("ExtraData", "")
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remover el Runnable pendiente al pausar la Activity
        if (bookGrid != null && scrollRunnable != null) {
            // Only the most recent runnable can be removed here, because each scrollToPosition
            // call replaces the field.
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // appConfig decides whether this screen should close; onStart makes the same check.
        boolean shouldClose = appConfig.shouldClose(this);
        if (shouldClose) {
            finish();
        }

        // Builds the scale from the digits of fontSize: 5 gives "1.5f", which parses to 1.5, and
        // 12 gives 1.12. Float.parseFloat accepts the trailing f.
        String fontScaleText = "1." + fontSize + "f";
        Configuration config = getResources().getConfiguration();
        appConfig.applyFontScale(HomeActivity.this, config, Float.parseFloat(fontScaleText));

        Intent intent = null;

        // Each known value maps to a target screen. Once an intent is built, the value is cleared
        // both in the field and in prefs so the jump happens only once, while a value that matches
        // no case builds no intent and stays in place.
        if (pendingExtra != null && !pendingExtra.equals("")) {
            switch (pendingExtra) {
                case "Daily":
                    intent = new Intent(context, VerseImageActivity.class);

                    // With no saved daily verse, the image screen still opens but has no extras.
                    ArrayList<String> dailyVerse = appConfig.getSavedList(context, "dailyVerse");
                    if(dailyVerse.size() > 0) {
                        int chapterCount = Integer.parseInt(dailyVerse.get(0));
                        String verseText = dailyVerse.get(1);
                        int bookId = Integer.parseInt(dailyVerse.get(2));
                        String bookName = dailyVerse.get(3);
                        int verseNumber = Integer.parseInt(dailyVerse.get(4));
                        int chapter = Integer.parseInt(dailyVerse.get(5));
                        int background = Integer.parseInt(dailyVerse.get(7));

                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("v_text", verseText);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verseNumber);
                        intent.putExtra("c_number", chapter);
                        intent.putExtra("b_id", bookId);
                        intent.putExtra("imgBg", background);
                        intent.putExtra("gavzIduet", "Daily");
                    }

                    break;
                case "Random":
                    intent = new Intent(context, VerseImageActivity.class);
                    break;
                case "Remember":
                    intent = new Intent(context, VersesActivity.class);
                    // Uses the same index layout as the daily list and passes book, chapter and
                    // verse to VersesActivity, with Daily set to 0.
                    ArrayList<String> rememberVerse = appConfig.getSavedList(context, "rememberVerse");
                    if(rememberVerse.size() > 0) {
                        int chapterCount = Integer.parseInt(rememberVerse.get(0));
                        int bookId = Integer.parseInt(rememberVerse.get(2));
                        String bookName = rememberVerse.get(3);
                        int chapter = Integer.parseInt(rememberVerse.get(5));
                        int verse = Integer.parseInt(rememberVerse.get(4));
                        intent.putExtra("Book", bookId);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("Ver", verse);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("gavzIduet", "Remember");
                    }
                    break;
                case "Favorites":
                    intent = new Intent(context, RightSisters.class);
                    break;
                case "Notes":
                    intent = new Intent(context, HeariMight.class);
                    break;
                case "Settings":
                    intent = new Intent(context, WrathPleased.class);
                    break;
            }
            if (intent != null) {
                pendingExtra = null;
                prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same close check as in onResume, made each time the screen becomes visible.
        boolean shouldClose = appConfig.shouldClose(this);
        if (shouldClose) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void selectTab(String tab, GridView grid) {
        // An unknown key falls through default to the all-books case, so a bad saved lastTab still
        // gives a valid tab.
        switch (tab) {

            case "qprotestKcfh":
            default:

                // tabs
                allBooksTab.setBackgroundResource(R.drawable.wisdom_under);
                newTestamentTab.setBackgroundResource(0);
                oldTestamentTab.setBackgroundResource(0);

                // tab text colors
                allBooksTab.setTextColor(getResources().getColor(R.color.zfgxzoUat));
                newTestamentTab.setTextColor(Color.WHITE);
                oldTestamentTab.setTextColor(Color.WHITE);

                // Setting cursorUri alone does not reload the grid; the caller has to restart the
                // loader.
                cursorUri = EffectDecisio.getInstance().booksUri;

                // On the all-books tab, lastBook is used directly as the scroll position.
                scrollToPosition(grid, lastBook);
                break;

            case "xpushedRooting":

                // tabs
                oldTestamentTab.setBackgroundResource(R.drawable.wisdom_under);
                newTestamentTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);

                // tab text colors
                allBooksTab.setTextColor(Color.WHITE);
                newTestamentTab.setTextColor(Color.WHITE);
                oldTestamentTab.setTextColor(getResources().getColor(R.color.zfgxzoUat));

                cursorUri = EffectDecisio.getInstance().booksOldUri;

                // With thresholdValue 30, lastBook 12 scrolls to 12, and lastBook 35 passes 0,
                // which scrollToPosition treats as no scroll.
                if(lastBook > thresholdValue)
                    scrollToPosition(grid, 0);
                else
                    scrollToPosition(grid, lastBook);
                break;

            case "znightsMghw":

                // tabs
                newTestamentTab.setBackgroundResource(R.drawable.wisdom_under);
                allBooksTab.setBackgroundResource(0);
                oldTestamentTab.setBackgroundResource(0);

                // tab text colors
                allBooksTab.setTextColor(Color.WHITE);
                newTestamentTab.setTextColor(getResources().getColor(R.color.zfgxzoUat));
                oldTestamentTab.setTextColor(Color.WHITE);

                cursorUri = EffectDecisio.getInstance().booksNewUri;

                // This offsets into the tab: with thresholdValue 30, lastBook 35 scrolls to 5,
                // while lastBook 12 passes 0 and the grid stays put.
                if(lastBook > thresholdValue)
                    scrollToPosition(grid, lastBook - thresholdValue);
                else
                    scrollToPosition(grid, 0);
                break;
        }
    }

    /**
     * Next cycles all, old, new and back to all, and prev goes the other way. Tabs are switched
     * with performClick, so each tab's own listener saves, restyles and reloads.
     */
    public void navigateTab(String action) {
        switch (action) {
            case "next":
                // Uris are compared with ==, so a case matches only when cursorUri is the same
                // object that getInstance() exposes here; if none matches, nothing happens.
                if(cursorUri == EffectDecisio.getInstance().booksUri)
                    oldTestamentTab.performClick();
                else if(cursorUri == EffectDecisio.getInstance().booksOldUri)
                    newTestamentTab.performClick();
                else if (cursorUri == EffectDecisio.getInstance().booksNewUri)
                    allBooksTab.performClick();
                break;

            case "prev":
                if(cursorUri == EffectDecisio.getInstance().booksUri)
                    newTestamentTab.performClick();
                else if (cursorUri == EffectDecisio.getInstance().booksOldUri)
                    allBooksTab.performClick();
                else if (cursorUri == EffectDecisio.getInstance().booksNewUri)
                    oldTestamentTab.performClick();
                break;
        }

    }
}
