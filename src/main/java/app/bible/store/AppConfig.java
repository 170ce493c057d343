package app.bible.store;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import java.util.Arrays;
import south.africa.bible.siriodistri.VersesActivity;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import java.util.Calendar;
import pub.devrel.easypermissions.PermissionRequest;
import south.africa.bible.R;
import south.africa.bible.cgkeiouqkj.CryingUncle;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import south.africa.bible.HomeActivity;
import south.africa.bible.AppState;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import south.africa.bible.verse.VerseImageActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * The app's shared helpers: one method per job, used by every screen.
 */
public final class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    /** The store that every screen reads and writes. */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
    }

    // ---- section: core (start, window, text) ----

    /** Straight double quotes become typographic ones in the "DEFAULT" text style. */
    public String formatText(String text, String mode) {
        if (text == null || !"DEFAULT".equals(mode)) return text;
        StringBuilder out = new StringBuilder(text.length());
        boolean open = true;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                out.append(open ? '\u201C' : '\u201D');
                open = !open;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** A note's stored "yyyy-MM-dd HH:mm:ss" date as the device's medium date; other text stays. */
    public String formatDate(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** Applies the chosen font scale to the context's resources. */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Keeps the screen on while reading and colours the status bar with the theme. */
    public void setupWindow(Context context, Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** True until the first book is opened from home. */
    public boolean isFirstLaunch(Context context) {
        return getPreferences(context).getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(Context context, boolean first) {
        getPreferences(context).edit().putBoolean("firstLaunch", first).apply();
    }

    /** False once the user has chosen to leave the app from an exit dialog. */
    public void setRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("isRunning", running).apply();
    }

    /** Records whether the home screen is alive. */
    public void setActivityActive(boolean active, Activity activity) {
        getPreferences(activity).edit().putBoolean("homeActive", active).apply();
    }

    /** A screen that comes back after the user left through an exit dialog closes. */
    public boolean shouldClose(Activity activity) {
        return !getPreferences(activity).getBoolean("isRunning", true);
    }

    /** Leaves a screen for home, telling home where the user comes from. */
    public void exitActivity(Context context, String from) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("gavzIduet", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** The app runs again: a new home screen starts a new session. */
    public void init(Application application) {
        setRunning(application, true);
    }

    /** A snackbar on the given view; type 0 plain, 1 done, 2 warning, 3 error. */
    public void showMessage(Context context, View view, String text, String length, int type) {
        Snackbar snackbar = Snackbar.make(view, text,
                "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        int[] colors = {0xFF323232, 0xFF2E7D32, 0xFFE65100, 0xFFC62828};
        snackbar.getView().setBackgroundColor(colors[type >= 0 && type < colors.length ? type : 0]);
        snackbar.show();
    }

    // ---- section: reading (home, chapter grid, reader) ----

    /** Fades a view in over duration ms (home's grid when another tab is chosen). */
    public void animateView(View view, int duration) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        view.startAnimation(fadeIn);
    }

    /** The chapter last read in a book, as the grid and the reader store it ("last" + book name); null before any. */
    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    /** Brings a list whose adapter was just rebuilt back to its first row, smoothly over duration ms. */
    public void smoothScrollTo(final AbsListView list, final int duration) {
        list.post(new Runnable() {
            @Override
            public void run() {
                list.smoothScrollToPositionFromTop(0, 0, duration);
            }
        });
    }

    /** The row view of an adapter position: the one on screen, or a freshly made one when it is off screen. */
    public View getRowView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /**
     * Opens the screen of the intent in place of the one a dialog was shown on (the text size, the
     * chapters and the books dialogs); without an activity to close, in a new task.
     */
    public void replaceScreen(Context context, Intent intent) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- section: verse actions (marks, share texts, lists) ----

    /** The colour resources of the ten marks; a verse's mark code is its index here plus one. */
    private static final String[] MARK_COLORS = {"gforcedDoorst", "ranakZrqot", "kswordJosephs",
            "aifgVtije", "zofqwaOesyn", "vwrpeBadu", "beveryonTitus", "sroughePunis", "xbecamEighth",
            "vpilateLazarus"};

    /**
     * A verse as text to share: "FB" is the quote of a Facebook link post (the link is sent apart),
     * "WA" puts the reference in WhatsApp's bold stars, "Other" ends with the app's store address.
     */
    public String buildShareText(Context context, String target, String book, String chapter,
                                 String verse, String text) {
        String reference = book + " " + chapter + ":" + verse;
        if ("FB".equals(target)) {
            return "\u201C" + text + "\u201D " + reference;
        }
        String link = context.getString(R.string.app_name) + ": https://play.google.com/store/apps/details?id="
                + context.getPackageName();
        if ("WA".equals(target)) {
            return "*" + reference + "*\n" + text + "\n\n" + link;
        }
        return reference + "\n" + text + "\n\n" + link;
    }

    /** The mark code of a mark colour name; 0 (no mark) for any other name. */
    public int lookupColorId(String colorName) {
        return Arrays.asList(MARK_COLORS).indexOf(colorName) + 1;
    }

    /** The colour name of a mark code; an unknown code gives the plain row colour. */
    public String getMarkColor(int mark) {
        return mark >= 1 && mark <= MARK_COLORS.length ? MARK_COLORS[mark - 1] : "fuqxdoUvoi";
    }

    /** The value of the colour resource with this name. */
    public int resolveColor(Context context, String name) {
        return ContextCompat.getColor(context,
                context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }

    /** Fades a row's background from one colour to another, after a start delay in ms. */
    public void animateRowColor(Context context, final View view, int from, int to, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Whether WhatsApp is there to share to. */
    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    /** Opens the reader at a verse; daily is 1 when the verse comes from the daily verse. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                            int chapterCount, int daily, String source) {
        Intent intent = new Intent(context, VersesActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("gavzIduet", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- section: verse image and daily verse ----

    /** The plain placeholder backgrounds of the verse image; a background id is an index here. */
    private static final int[] VERSE_BACKGROUNDS = {
            R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3,
            R.drawable.verse_bg_4, R.drawable.verse_bg_5, R.drawable.verse_bg_6};

    /**
     * Opens the verse image of the given verse: "share as image" in the reader and the lists, and
     * every "Daily" item. source becomes the screen's "gavzIduet" ("Daily" makes back go on as
     * handleDailyBack says).
     */
    public void openDailyVerse(Context context, String source, int chapterCount, String text, String bookName,
                               String verse, int chapter, int bookId, int background) {
        Intent intent = new Intent(context, VerseImageActivity.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        intent.putExtra("v_number", Integer.parseInt(verse));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        intent.putExtra("gavzIduet", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The background a verse shared as an image gets: one of the set, at random. */
    public int getShareStyle(Context context) {
        return getRandomBackground(context);
    }

    /**
     * A list kept in the app's store by saveList (a JSON array of strings), such as "dailyVerse" and
     * "rememberVerse"; empty while none is saved.
     */
    public ArrayList<String> getSavedList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.w("AppConfig", "Unreadable list " + key, e);
        }
        return list;
    }

    public void saveList(Context context, String key, List<String> list) {
        getPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * Sets the repeating alarm id, which sends action to the alarm receiver at the time "H:M" (the
     * next one to come) every "day", "week", "half" day, "2days" or "2weeks"; "never" cancels it.
     * With saveTime the time is kept under prefKey in the settings' store.
     */
    public void setAlarm(String time, Context context, String frequency, String action, int id, String prefKey,
                         boolean saveTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("alarmId", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);

        long interval;
        switch (frequency) {
            case "never":
                alarmManager.cancel(pendingIntent);
                return;
            case "half":
                interval = AlarmManager.INTERVAL_HALF_DAY;
                break;
            case "2days":
                interval = 2 * AlarmManager.INTERVAL_DAY;
                break;
            case "week":
                interval = 7 * AlarmManager.INTERVAL_DAY;
                break;
            case "2weeks":
                interval = 14 * AlarmManager.INTERVAL_DAY;
                break;
            case "day":
            default:
                interval = AlarmManager.INTERVAL_DAY;
                break;
        }

        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);

        if (saveTime)
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(prefKey, time).apply();
    }

    /** The daily verse's time until the user picks one: the current time of day, "H:MM". */
    public String getDefaultTime() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) + ":" + String.format(Locale.US, "%02d", now.get(Calendar.MINUTE));
    }

    public int getRandomBackground(Context context) {
        return new Random().nextInt(VERSE_BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int background) {
        return ContextCompat.getDrawable(context, VERSE_BACKGROUNDS[Math.abs(background) % VERSE_BACKGROUNDS.length]);
    }

    /**
     * The verse's text size in sp from the screen's base size: the base for 120 characters, larger
     * (up to half again) for shorter text and smaller for longer text, so the verse keeps about the
     * same area.
     */
    public float fitTextSize(int baseSize, String text) {
        float factor = (float) Math.sqrt(120.0 / Math.max(text.length(), 1));
        return baseSize * Math.min(factor, 1.5f);
    }

    /** The view as drawn now, background included. */
    public Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture as name.jpg into the cache's images/ folder (inside folder, "" for none)
     * and returns its content uri from the app's FileProvider, or null when it cannot be written.
     * The cache needs no storage permission, so askPermission asks nothing; title and description
     * (the reference and the verse) travel in the share text, and replace has nothing to decide
     * here: the picture is always written anew.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean askPermission, String title,
                              String description, String name, String folder, boolean replace) {
        File dir = new File(context.getCacheDir(), "images/" + folder);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("AppConfig", "Share image not written", e);
            return null;
        }
        return FileProvider.getUriForFile(context, "south.africa.bible.fileprovider", file);
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The WhatsApp share button sends to WhatsApp only where it is installed. */
    public boolean isWhatsappEnabled(Context context) {
        return isWhatsAppInstalled(context);
    }

    /** The Instagram share button sends to Instagram only where it is installed. */
    public boolean isInstagramEnabled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /**
     * Back from the daily verse: a screen opened from the daily verse (its notification) stood
     * alone, so the user goes on into the app's home, told where they come from.
     */
    public void handleDailyBack(Context context, String from) {
        if (AppState.openedFromDaily) {
            AppState.openedFromDaily = false;
            exitActivity(context, from);
        }
    }

    // ---- section: settings, toolbar, reminder, speech ----

    /** Request code of the overlay settings screen; any result is checked again on return. */
    public static final int OVERLAY_REQUEST = 45;

    /** The vendors' autostart screens; a device has at most one of them. */
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe",
                    "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager",
                    "com.asus.mobilemanager.entry.FunctionActivity"))
                    .setData(Uri.parse("mobilemanager://function/entry/AutoStart")),
    };

    /** An EasyPermissions request from a fragment, with the app's rationale. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode,
                                                    String... perms) {
        return new PermissionRequest.Builder(fragment, requestCode, perms)
                .setRationale(context.getString(R.string.settings_permission_rationale))
                .setPositiveButtonText(android.R.string.ok)
                .setNegativeButtonText(android.R.string.cancel)
                .build();
    }

    /**
     * True when the app may already draw over other apps; otherwise opens the system screen for it
     * (the fragment gets the result under OVERLAY_REQUEST) and returns false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, OVERLAY_REQUEST);
        return false;
    }

    /** The settings switch "pref_toolbar" (on unless the user turned it off). */
    public boolean isToolbarEnabled(Context context) {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_toolbar", true);
    }

    /** The toolbar is a notification: it cannot show while the app's notifications are off. */
    public boolean isToolbarUnsupported(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Starts the toolbar service, which shows the notification and records itself as active. */
    public void startToolbar(Context context) {
        setToolbarPersistent(context, true);
        ContextCompat.startForegroundService(context, new Intent(context, CryingUncle.class));
    }

    public void setToolbarActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("toolbarActive", active).apply();
    }

    /** Whether the toolbar should outlive the app's task (false once the user swipes the task away). */
    public void setToolbarPersistent(Context context, boolean persistent) {
        getPreferences(context).edit().putBoolean("toolbarPersistent", persistent).apply();
    }

    /**
     * Schedules the daily reading reminder (alarm id 3, its time under "rememberTime"). keepTime
     * reuses a time saved before; otherwise the reminder comes at the current time of day.
     */
    public void scheduleReminder(Context context, boolean keepTime) {
        String time = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("rememberTime", null);
        if (!keepTime || time == null || time.equals("00:00") || time.equals("0:00")) {
            Calendar now = Calendar.getInstance();
            time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        }
        setAlarm(time, context, "day", "bwqbgz.StrangeStone", 3, "rememberTime", true);
    }

    /** "male 2 local" becomes "Male 2 Local": each word starts upper-case. */
    public String toDisplayName(String text) {
        StringBuilder out = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * A paid purchase: the "isPurchased" state the remove-ads screen keeps after billing answered
     * paid, or a paid subscription in billing. Unpaid by default.
     */
    public boolean isSubscribed(Context context) {
        return getPreferences(context).getBoolean("isPurchased", false)
                || billing.BillingStandIn.isPaid(context.getString(R.string.lxrokDistanc));
    }

    /** An unpaid user sees an ad (through the launcher) while ads are on. */
    public boolean shouldShowAd(Context context) {
        return !isSubscribed(context) && hasNetwork(context);
    }

    /** The first run, or a toolbar that is switched on but not running. */
    public boolean shouldRunSetup(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return !preferences.getBoolean("setupDone", false)
                || (isToolbarEnabled(context) && !preferences.getBoolean("toolbarActive", false));
    }

    /** Starts the toolbar where it is switched on, and records that the setup ran. */
    public void runSetup(Context context) {
        getPreferences(context).edit().putBoolean("setupDone", true).apply();
        if (isToolbarEnabled(context) && !isToolbarUnsupported(context)) {
            startToolbar(context);
        }
    }

    /** The "press again to stop" hint of the reader's speech shows on the first three readings. */
    public boolean isSpeechHintNeeded(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int shown = preferences.getInt("speechHints", 0);
        if (shown >= 3) return false;
        preferences.edit().putInt("speechHints", shown + 1).apply();
        return true;
    }

    // ---- section: extras, prompts, ads ----

    /** The count of chapters opened in a row (AppState.launchCount) at which the reader asks for a rating. */
    private static final int RATE_AT_CHAPTER = 5;

    /** Opens this package's page in the store app, or on the store's web page where no store app is. */
    public void openRateUs(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + id);
        }
    }

    /** Opens an address in the app that takes it (browser, store); nothing opens when no app does. */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AppConfig", "No app opens " + url);
        }
    }

    /** A menu section ("str" store, "vid" videos) shows only when its address is set. */
    public boolean isFeatureEnabled(Context context, String feature) {
        return !getFeatureAddress(context, feature).isEmpty();
    }

    /** Opens the address of a menu section ("str" store, "vid" videos) when it is set. */
    public void openFeature(Context context, String feature) {
        String address = getFeatureAddress(context, feature);
        if (!address.isEmpty()) {
            openUrl(context, address);
        }
    }

    private String getFeatureAddress(Context context, String feature) {
        switch (feature) {
            case "str":
                return context.getString(R.string.store_address);
            case "vid":
                return context.getString(R.string.video_address);
            default:
                return "";
        }
    }

    /** Home's store rating dialog; either answer sets "rateMeNow", which keeps it from coming back. */
    public Dialog showPlayDialog(Context context, Activity activity) {
        return showRatingDialog(activity, "rateMeNow", "play", R.string.rate_play_title,
                R.string.rate_play_message);
    }

    /** Home's short rating prompt; either answer sets "rateMeTool", which keeps it from coming back. */
    public Dialog showPromptDialog(Context context, String tag) {
        return showRatingDialog(context, "rateMeTool", tag, R.string.rate_prompt_title,
                R.string.rate_prompt_message);
    }

    /** The chapter grid's rating dialog; either answer sets "rateMeCall", which keeps it from coming back. */
    public Dialog showRateDialog(Context context, String tag) {
        return showRatingDialog(context, "rateMeCall", tag, R.string.rate_play_title,
                R.string.rate_dialog_message);
    }

    /** Shows a rating question on a screen's context: "rate" opens the store page, "no" only closes. */
    private Dialog showRatingDialog(Context context, final String flag, final String tag, int title, int message) {
        final Context appContext = context.getApplicationContext();
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPreferences(appContext).edit().putInt(flag, 1).apply();
                boolean rate = which == DialogInterface.BUTTON_POSITIVE;
                Analytics.INSTANCE.logEvent(appContext, "Rate dialog", tag, rate ? "Rate" : "No");
                if (rate) {
                    openRateUs(appContext);
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.rate_now, answer)
                .setNegativeButton(R.string.rate_no_thanks, answer)
                .create();
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** A rating needs the store, so the dialog is offered only with a network. */
    public boolean canShowRateDialog(Context context) {
        return hasNetwork(context);
    }

    /** The reader asks for a rating at the RATE_AT_CHAPTER-th chapter in a row, until it was answered. */
    public void maybeShowRate(Context context, Activity activity) {
        if (AppState.launchCount == RATE_AT_CHAPTER && getPreferences(context).getInt("rateMeNow", 0) == 0
                && canShowRateDialog(context)) {
            showPlayDialog(context, activity);
        }
    }

    /** The version of the home-screen shortcut; "ShorcutInstalled" holds the one last pinned. */
    public int getShortcutVersion(Context context) {
        return context.getResources().getInteger(R.integer.shortcut_version);
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut that opens the app, and records this shortcut version. */
    public void installShortcut(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, context.getApplicationInfo().icon))
                .setIntent(launch)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    /** Whether a network is up: without one, no ad is tried. */
    public boolean hasNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Where the ad chain starts: 0 none, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getAdMode(Context context) {
        return context.getResources().getInteger(R.integer.ad_mode);
    }

    /** 1: the AdMob step loads a native ad; any other value goes to the AdMob banner. */
    public int getNativeAdType(Context context) {
        return context.getResources().getInteger(R.integer.native_ad_type);
    }

    /** Whether Facebook may be used (its ads and its share targets). */
    public boolean isFacebookAllowed(Context context) {
        return context.getResources().getBoolean(R.bool.facebook_allowed);
    }

    /** Whether the web banner may open pop-up windows (each one goes out through openUrl). */
    public boolean allowsPopups(Context context) {
        return context.getResources().getBoolean(R.bool.ad_popups_allowed);
    }

    /** Fills an AdMob native ad view; withMedia also registers its media view (native_ad_media). */
    public void populateAdView(NativeAd ad, NativeAdView adView, boolean withMedia) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        callToAction.setText(ad.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        if (withMedia) {
            adView.setMediaView(adView.findViewById(R.id.native_ad_media));
        }
        adView.setNativeAd(ad);
    }

    /** An anchored banner as wide as the screen. */
    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width);
    }

    public void initAds(Context context) {
        MobileAds.initialize(context);
    }

    /** Starts the Facebook Audience Network, which tracks the impressions of its ads. */
    public void initTracker(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    /** The height of the status bar in pixels; 0 where the system names none. */
    public int getSystemBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
