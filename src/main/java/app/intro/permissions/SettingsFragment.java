/*
 * Builds a preference screen from an XML resource and shapes it from values in appConfig's own
 * store, from the SDK level and from which autostart intents resolve. Changes then come back
 * through onSharedPreferenceChanged on the default store, which requests permissions, starts or
 * stops services, switches night mode and schedules alarms through appConfig. The daily-verse time
 * is chosen either in a spinner dialog on API 21 to 23 or in a TimePickerDialog elsewhere, and
 * both routes end in appConfig.setAlarm. A TextToSpeech engine is created in onCreatePreferences
 * and again in onResume after onPause has released it. Each time that engine calls onInit, the
 * language and voice lists are rebuilt.
 */
package app.intro.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import app.bible.store.AppConfig;
import app.bible.store.Analytics;

import pub.devrel.easypermissions.EasyPermissions;
import dialogs.TextSizeDialog;

import south.africa.bible.AppState;
import south.africa.bible.HomeActivity;
import south.africa.bible.R;
import south.africa.bible.cgkeiouqkj.CryingUncle;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.siriodistri.ProducWaters;
import south.africa.bible.siriodistri.RightSisters;

/**
 * Settings screen covering the permission switches, toolbar, night mode, reminder, daily-verse
 * alarm time, and the text-to-speech language and voice lists. It listens to the default
 * preference store and writes app state into appConfig.getPreferences.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks  {
    /**
     * Shared singletons. Every store write, alarm, window setup and feature launch here goes
     * through appConfig, and every event log goes through analytics.
     */
    private final AppConfig appConfig = AppConfig.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * The default preference store, assigned in onCreatePreferences. onResume registers this
     * fragment on it as a change listener, and onPause unregisters it.
     */
    private SharedPreferences prefs;
    private Preference dateFilterPref;
    /**
     * Holds the stored "verTime" string. Both readers split it on ':' and parse each half as an
     * int, so the value needs an hour part and a minute part.
     */
    private String verseTime;
    /**
     * Set in onAttach, refilled if still null in onCreate and onCreatePreferences, and set to null
     * in onDetach.
     */
    private Context context;
    /**
     * Captured in onAttach. It is used to start activities and to check isFinishing before a
     * dialog is shown.
     */
    private Activity activity;
    private ListPreference dailyVersesPref, audioLangPref, audioVoicesPref;
    /**
     * Only one of these two dialogs is built per call to showTimePicker, chosen by SDK level.
     * onDestroyView closes whichever one exists.
     */
    private Dialog timeDialog;
    private TimePickerDialog timePicker;
    private SwitchPreference locationPref, statePref, overlayPref, rememberPref;
    /**
     * Becomes true after the text-size preference is first clicked and is never reset.
     */
    private boolean textSizeChanged;
    /**
     * Null between onPause and the next onResume. populateLanguages and populateVoices test it
     * before use.
     */
    private TextToSpeech tts;
    /**
     * Becomes true when at least one of appConfig.autostartIntents resolves to an activity. It
     * decides whether the autostart switch is visible.
     */
    private boolean autostartAvailable = false;
    /**
     * Holds an AppCompatDelegate night-mode constant loaded from "modType". The pref_night_mode
     * branch toggles it instead of reading the switch value.
     */
    private int nightModeType;

    /**
     * Both bounds are inclusive. For example, the range 21 to 22 is true on API 21 and 22 and
     * false on 20 and 23.
     */
    private static boolean isSdkInRange(int minApiLevel, int maxApiLevel) {
        return Build.VERSION.SDK_INT >= minApiLevel &&
                Build.VERSION.SDK_INT <= maxApiLevel;
    }

    /**
     * True only on API 21 and 22. showTimePicker adds API 23 with a separate equality test.
     */
    private static boolean isSdk21To22() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeping the attach-time context lets later callbacks use it without calling getContext
        // again.
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fallback only applies if onAttach did not supply a context.
        if (context == null) {
            context = getContext();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without this call the framework does not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // This must run before any findPreference call below, or those lookups return null.
        addPreferencesFromResource(R.xml.pref);

        // The last fallback is the application context, used when both onAttach and onCreate left context
        // null.
        if (context == null) {
            context = AppState.getContext();
        }

        // Window setup is skipped when the fragment has no activity or the activity has no window
        // yet.
        if (getActivity() != null && getActivity().getWindow() != null) {
            appConfig.setupWindow(context, getActivity().getWindow());
        }

        // Defaults for the int reads below come from string resources passed through
        // Integer.parseInt, so each of those resources must hold a decimal integer.
        SharedPreferences appPrefs = appConfig.getPreferences(context);
        // If "modType" has never been written, the screen starts from MODE_NIGHT_NO.
        nightModeType = appPrefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int fontSize = appPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        int stateMode = appPrefs.getInt("state", Integer.parseInt(context.getString(R.string.botnkVcrs)));
        int findMode = appPrefs.getInt("find", Integer.parseInt(context.getString(R.string.qwhitewaPlayin)));

        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        dateFilterPref = findPreference("btnDateFilter");
        SwitchPreference autostartPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        rememberPref = findPreference("pref_remember");

        // The scale is built as text and then parsed. fontSize 2 gives "1.2f", which is 1.2, and
        // fontSize 25 gives "1.25f", which is 1.25. Float.parseFloat accepts the trailing 'f'.
        String fontScaleString = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(fontScaleString);
        appConfig.applyFontScale(context, getResources().getConfiguration(), fontScale);

        // The phone-state switch always starts hidden. Turning pref_caller on can show it again
        // from onSharedPreferenceChanged.
        if (statePref != null) {
            statePref.setVisible(false);
        }

        // These three switches are kept only as locals. Their later changes are handled by key in
        // onSharedPreferenceChanged, not through these references.
        SwitchPreference toolbarPref = findPreference("pref_toolbar");
        SwitchPreference callerPref = findPreference("pref_caller");
        SwitchPreference nightModePref = findPreference("pref_night_mode");

        if (toolbarPref != null) {
            int toolbarMode = appPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.zwindDestr)));
            // toolbarPref gets setVisible(false) when the stored toolbar value is 0 or appConfig reports
            // the toolbar as unsupported.
            if (toolbarMode == 0 || appConfig.isToolbarUnsupported(context)) {
                toolbarPref.setVisible(false);
            }
        }

        // A "state" value of 0 applies setVisible(false) to both the caller switch and the overlay switch.
        if (stateMode == 0) {
            if (callerPref != null) {
                callerPref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
        }

        // The switch mirrors the stored mode. Any value other than MODE_NIGHT_YES, including a
        // follow-system value, leaves it unchecked.
        if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES && nightModePref != null) {
            nightModePref.setChecked(true);
        } else if (nightModePref != null) {
            nightModePref.setChecked(false);
        }

        // Runtime permission prompts exist only from API 23. Below that, every permission switch
        // and the "pref_permissions" category get setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null)
                locationPref.setVisible(false);

            if (statePref != null)
                statePref.setVisible(false);

            if (overlayPref != null)
                overlayPref.setVisible(false);

            if (autostartPref != null)
                autostartPref.setVisible(false);

            PreferenceCategory permissionsCategory = findPreference("pref_permissions");
            if (permissionsCategory != null)
                permissionsCategory.setVisible(false);
        } else {
            // On API 23 and above, the location switch is hidden only when the stored "find" value
            // is 0.
            if (findMode == 0) {
                locationPref.setVisible(false);
            }
        }

        // The loop stops at the first intent that resolves. resolveActivity with
        // MATCH_DEFAULT_ONLY returns null when no activity can handle the intent. An empty intent
        // list leaves autostartAvailable false, which hides the switch.
        for (Intent autostartIntent : appConfig.autostartIntents) {
            if (context.getPackageManager().resolveActivity(autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        if (autostartPref != null)
            autostartPref.setVisible(autostartAvailable);

        // The application context is used here, and the third argument names the engine package.
        // When the engine is ready it calls onInit on this fragment, which fills the language and
        // voice lists.
        tts = new TextToSpeech(AppState.getContext(), this, "com.google.android.tts");

        analytics.logScreen(activity, "Settings");

        // dateFilterPref gets setVisible(false) when the frequency is "2" (never). Its click listener returns false
        // after opening the picker.
        if (dateFilterPref != null && dailyVersesPref != null && dailyVersesPref.getValue() != null) {
            if (dailyVersesPref.getValue().equals("2"))
                dateFilterPref.setVisible(false);

            // The click only reads the stored time and opens a picker. The chosen time is stored
            // later by onTimeSet or by the spinner dialog's save handler.
            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    showTimePicker();
                    return false;
                }
            });
        }

        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            // Returning true marks the click as handled after ProducWaters is started.
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intent = new Intent(activity, ProducWaters.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference fontPref = findPreference("pref_text_size");
        if (fontPref != null) {
            fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // textSizeChanged stays true once set, so every later onStop and onDestroyView dismisses the
                    // TextSizeDialog dialog.
                    TextSizeDialog.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // The category is hidden only when all four switches exist and none is visible. For
        // example, on API 23 or later with "find" 0, "state" 0 and no resolvable autostart intent,
        // every switch is hidden, so the category is hidden too. If any of the four lookups
        // returned null, the category stays as it is.
        if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible() &&
                locationPref != null && !locationPref.isVisible() && overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory permissionsCategory = findPreference("pref_permissions");
            if (permissionsCategory != null)
                permissionsCategory.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group dividers are enabled on the menu before the resource is inflated into it.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.moved_again, menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        // The store and video entries appear only when appConfig reports the "str" or "vid"
        // feature as enabled. The settings entry is always hidden on this screen.
        if (!appConfig.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!appConfig.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }
        settingsItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id logs a "Conf menu" event, opens a screen or feature, and returns true.
        // android.R.id.home triggers back navigation and then falls through to super, whose result
        // is returned.
        int id = item.getItemId();

        Intent intent;
        if (id == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            String productId = context.getResources().getString(R.string.jjzetPgvwn);
            String subscriptionId = context.getResources().getString(R.string.lxrokDistanc);

            // The ads menu entry does nothing more than log when either of the two resource
            // strings is empty. The click still counts as handled.
            if (productId.equals("") || subscriptionId.equals(""))
                return true;

            intent = new Intent(activity, ProducWaters.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            intent = new Intent(activity, RightSisters.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            intent = new Intent(activity, HighlightedVersesActivity.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            intent = new Intent(activity, HeariMight.class);
            activity.startActivity(intent);
            return true;
        } else if (id == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            appConfig.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            appConfig.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle mail.
            // The recipient comes from a resource, and the subject is a resource string followed
            // by ": " and the package name.
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().
                    getString(R.string.zoutcomAjrs)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iwatchiYxgwd) + ": " + context.getPackageName());
            mailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.kbwonhDamagi)));
            return true;
        } else if (id == android.R.id.home) {
            activity.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener is registered here and unregistered in onPause, so the two calls must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        if (tts == null) {
            // A new engine calls onInit again, so the language and voice lists are rebuilt after
            // every resume that follows a pause.
            tts = new TextToSpeech(AppState.getContext(), this, "com.google.android.tts");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing the engine and setting the field to null makes the next onResume build a fresh
        // engine.
        shutdownSpeech(tts);
        tts = null;

        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // When onPause has already run, tts is null here and the call does nothing.
        shutdownSpeech(tts);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is a shared singleton, so it is closed here rather than left open over the
        // next screen.
        if (textSizeChanged) {
            TextSizeDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This repeats shutdownSpeech inline. Afterwards context is set to null, so callbacks
        // after detach see a null context.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    @Override
    public void onDestroyView() {

        shutdownSpeech(tts);

        if (textSizeChanged) {
            TextSizeDialog.INSTANCE.dismiss();
        }

        // Both dialogs are dismissed and then cancelled before the view is destroyed, so neither
        // outlives the fragment's window.
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }

        if (timePicker != null) {
            timePicker.dismiss();
            timePicker.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Null-safe. tts is not cleared here: onPause clears it afterwards, so that onResume makes a new engine, and onDestroy
     * and onDestroyView, and the inline copy in onDetach, reach the same instance.
     */
    private void shutdownSpeech(TextToSpeech engine) {
        if (engine != null) {
            engine.stop();
            engine.shutdown();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Two stores are in play. sharedPreferences is the default store that holds the switches
        // and lists. appPrefs is appConfig's store for modType, toolbar_mode and chinesePermission.
        final SharedPreferences appPrefs = appConfig.getPreferences(AppState.getContext());
        // Each block below compares key with one known preference key. Keys that match none of
        // them have no effect.
        if (sharedPreferences != null) {
            if (key.equals("pref_perm_location")) {
                // A missing value counts as true. Turning the switch on requests coarse location
                // only if it is not already held, and uses request code 25, which
                // onPermissionsGranted and onPermissionsDenied match on. Turning it off only shows
                // a toast.
                boolean perm = sharedPreferences.getBoolean(key, true);
                if (perm) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        EasyPermissions.requestPermissions(appConfig.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(
                            context,
                            getResources().getText(R.string.uworseWhile) + "",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

            if (key.equals("pref_perm_state")) {
                // This works the same way as the location block, but for READ_PHONE_STATE with
                // request code 35.
                boolean perm = sharedPreferences.getBoolean(key, true);
                if (perm) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(appConfig.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(
                            context,
                            getResources().getText(R.string.uworseWhile) + "",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }

            if (key.equals("pref_perm_overlay")) {
                // Only the on state acts here. The result comes back through onActivityResult,
                // which turns the switch off again if overlay drawing is still not allowed.
                boolean perm = sharedPreferences.getBoolean(key, true);
                if (perm) {
                    appConfig.requestOverlayPermission(context, this);
                }
            }

            if (key.equals("pref_perm_autostart")) {
                // Any change, on or off, opens the first autostart intent that resolves. It then
                // records "chinesePermission" as 1 in appConfig's store. If no intent resolves,
                // nothing happens.
                for (Intent autostartIntent : appConfig.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(autostartIntent);
                        if (appPrefs != null) {
                            appPrefs.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            // The new state comes from appConfig.isToolbarEnabled, not from sharedPreferences.
            // toolbar_mode becomes 2 when off and 1 when on, and the service is stopped before 2
            // is written.
            if (key.equals("pref_toolbar")) {
                boolean newValue = appConfig.isToolbarEnabled(context);
                if (!newValue) {
                    context.stopService(new Intent(context, CryingUncle.class));
                    if (appPrefs != null) {
                        appPrefs.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (appPrefs != null) {
                        appPrefs.edit().putInt("toolbar_mode", 1).apply();
                    }
                    appConfig.startToolbar(context);
                }

                // The logged label is the string "true" or "false" taken from appConfig's toolbar
                // state.
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(newValue));
            }

            if (key.equals("pref_remember")) {
                if (rememberPref != null) {
                    // Turning the switch on reschedules through scheduleReminder. Turning it off
                    // calls setAlarm with frequency "never" under the "rememberTime" key. The
                    // whole block is skipped when rememberPref was not found.
                    boolean newValue = sharedPreferences.getBoolean(key, true);
                    if (newValue) {
                        appConfig.scheduleReminder(context, false);
                    } else {
                        appConfig.setAlarm("00:00", context, "never", "bwqbgz.StrangeStone", 3, "rememberTime", true);
                    }
                }
            }

            if (key.equals("pref_caller")) {
                // The caller switch decides whether the state and overlay switches are visible.
                // This reverses the hiding done in onCreatePreferences when "state" is 0. A
                // missing value counts as true.
                boolean isEnabled = sharedPreferences.getBoolean("pref_caller", true);
                if (statePref != null) {
                    statePref.setVisible(isEnabled);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(isEnabled);
                }
            }

            // nightModeType mirrors "modType" as read in onCreatePreferences. Each branch updates the field, the
            // store and setDefaultNightMode with the same value: YES goes to NO, NO goes to YES, and anything else
            // goes to NO.
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(AppState.getContext(), "Preferences", "Action", "NightMode");
                if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_NO;
                    if (appPrefs != null) {
                        appPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    // setDefaultNightMode applies the mode across the whole app through AppCompat,
                    // not only to this screen.
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (nightModeType == AppCompatDelegate.MODE_NIGHT_NO) {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_YES;
                    if (appPrefs != null) {
                        appPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_NO;
                    if (appPrefs != null) {
                        appPrefs.edit().putInt("modType", nightModeType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            if (key.equals("pref_audio_voices")) {
                // On API 21 and above, the ListPreference's current value is written back to the
                // default store under the same key.
                if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }

            if (key.equals("pref_audio_lang")) {
                // The voice list is filtered by the stored language, so changing the language
                // rebuilds it.
                populateVoices();
            }

            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                    // A stored "0:00" is treated like an unset time and replaced by appConfig's
                    // default before the string is split.
                    verseTime = sharedPreferences.getString("verTime", appConfig.getDefaultTime());
                    if (verseTime.equals("0:00")) {
                        verseTime = appConfig.getDefaultTime();
                    }

                    String formatted = "", freq = "";
                    String[] timeParts = verseTime.split(":");

                    int chosenMinute = Integer.parseInt(timeParts[1]);
                    int chosenHour = Integer.parseInt(timeParts[0]);

                    // List values map to frequencies as follows: "0" to day, "1" to week, "2" to
                    // never, "-1" to half, "0.5" to 2days and "1.5" to 2weeks. Any other value
                    // leaves freq empty. Value "2" also calls setAlarm inside its case.
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            freq = "day";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "1":
                            freq = "week";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "2":
                            freq = "never";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            appConfig.setAlarm(chosenHour + ":" + chosenMinute, context, freq, "bwqbgz.StrangeStone", 1, "verTime", true);
                            break;
                        case "-1":
                            freq = "half";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "0.5":
                            freq = "2days";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "1.5":
                            freq = "2weeks";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                    }

                    if (dateFilterPref != null) {
                        // The time row is hidden only for "never". An empty freq leaves it
                        // visible.
                        dateFilterPref.setVisible(!freq.equals("never"));
                    }

                    // Integer parsing drops zero padding from the minute. For example, a stored
                    // "7:05" becomes hour 7 and minute 5, which is written back as "7:5".
                    formatted = chosenHour + ":" + chosenMinute;

                    appConfig.setAlarm(formatted, context, freq, "bwqbgz.StrangeStone", 1, "verTime", true);
                }
            }
        }
    }

    private void showTimePicker() {
        // The time is always read from the default store, not from the verseTime field's previous
        // value.
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appConfig.getDefaultTime());
        if (verseTime.equals("0:00")) {
            verseTime = appConfig.getDefaultTime();
        }

        String[] timeParts = verseTime.split(":");
        int minute = Integer.parseInt(timeParts[1]);
        int hour = Integer.parseInt(timeParts[0]);

        // API 21, 22 and 23 get a spinner-based chooser instead of TimePickerDialog
        if (isSdk21To22() || (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)) {
            String amPmValue = "AM";
            // This converts to the 12-hour form used by the spinners; for example, 15 becomes "03"
            // with PM, and 12 stays "12" with PM.
            if (hour == 12)
                amPmValue = "PM";
            if (hour > 12) {
                hour -= 12;
                amPmValue = "PM";
            }

            // The padding matches the spinner labels. For example, 9 becomes "09", which sits at
            // position 9 in the hour list. An hour of 0 stays "00" with AM.
            String hourValue = hour < 10 ? "0" + hour : String.valueOf(hour);
            String minuteValue = minute < 10 ? "0" + minute : String.valueOf(minute);

            ArrayList<String> hourLabels = new ArrayList<>();
            // This builds 13 hour labels, "00" to "12", so each label's position equals its
            // numeric value. The 60 minute labels below work the same way, "00" to "59".
            for (int i = 0; i <= 12; i++) {
                String hourLabel = Integer.toString(i);
                if (i < 10) {
                    hourLabel = "0" + hourLabel;
                }
                hourLabels.add(hourLabel);
            }
            final ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.israel_drinki, hourLabels);

            ArrayList<String> minuteLabels = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String minuteLabel = Integer.toString(i);
                if (i < 10) {
                    minuteLabel = "0" + minuteLabel;
                }
                minuteLabels.add(minuteLabel);
            }
            final ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.israel_drinki, minuteLabels);

            ArrayList<String> amPmLabels = new ArrayList<>();
            amPmLabels.add("AM");
            amPmLabels.add("PM");
            final ArrayAdapter<String> amPmAdapter = new ArrayAdapter<>(context, R.layout.israel_drinki, amPmLabels);

            // ArrayAdapter.getPosition compares with equals, so these lookups work only because
            // the values above use the same two-digit form as the labels.
            int hourPosition = hourAdapter.getPosition(hourValue);
            int minutePosition = minuteAdapter.getPosition(minuteValue);
            int amPmPosition = amPmAdapter.getPosition(amPmValue);

            timeDialog = new Dialog(context, R.style.ubaptismPtbwa);
            timeDialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent drops the layout's root parameters. The dialog window
            // is then stretched to full width further down.
            final LinearLayout timeChooserDialog = (LinearLayout) inflater.inflate(
                    R.layout.restin_myself, null);

            final Spinner hourSpinner = timeChooserDialog.findViewById(R.id.jgamaliIcestor);
            hourSpinner.setAdapter(hourAdapter);
            final Spinner minuteSpinner = timeChooserDialog.findViewById(R.id.pfearAgreem);
            minuteSpinner.setAdapter(minuteAdapter);
            final Spinner amPmSpinner = timeChooserDialog.findViewById(R.id.gjourneRuler);
            amPmSpinner.setAdapter(amPmAdapter);

            hourSpinner.setSelection(hourPosition);
            minuteSpinner.setSelection(minutePosition);
            amPmSpinner.setSelection(amPmPosition);

            Button cancel = timeChooserDialog.findViewById(R.id.alittleLike);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });

            Button save = timeChooserDialog.findViewById(R.id.igalileDiscov);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving reverses the conversion: "03" with PM gives 15, "12" with PM gives 12
                    // and "12" with AM gives 0, and minutes keep their padding, as in "15:05". Only
                    // frequencies "0" and "1" store it so; the others store it through onTimeSet.
                    int chosenHour = Integer.parseInt(hourSpinner.getSelectedItem().toString()) % 12;
                    if (amPmSpinner.getSelectedItem().toString().equals("PM"))
                        chosenHour = chosenHour + 12;

                    // frequency starts as "never", and each branch below either replaces it or
                    // hands the time to onTimeSet.
                    String time = "", frequency = "never";

                    if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                        if (dailyVersesPref.getValue().equals("0")) {
                            frequency = "day";
                            time = chosenHour + ":" + minuteSpinner.getSelectedItem().toString();
                            appConfig.setAlarm(time, context, frequency, "bwqbgz.StrangeStone", 1, "verTime", true);
                        } else if (dailyVersesPref.getValue().equals("1")) {
                            frequency = "week";
                            time = chosenHour + ":" + minuteSpinner.getSelectedItem().toString();
                            appConfig.setAlarm(time, context, frequency, "bwqbgz.StrangeStone", 1, "verTime", true);
                        } else {
                            // All other frequencies go through onTimeSet with a null view. That
                            // path maps the frequency, logs it, and stores the minute without
                            // padding.
                            onTimeSet(null, chosenHour, Integer.parseInt(minuteSpinner.getSelectedItem().toString()));
                        }
                    }

                    if (timeDialog != null) {
                        timeDialog.dismiss();
                    }
                }
            });

            timeDialog.setContentView(timeChooserDialog);

            if (timeDialog.getWindow() != null) {
                timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // The dialog is shown only while the activity is alive and not finishing. Adding a
            // window for an activity that is going away can fail.
            if (activity != null && !activity.isFinishing()) {
                timeDialog.show();
            }
        } else {
            // Theme 0 selects the default theme, and the final true gives a 24-hour picker. This
            // fragment receives the result through onTimeSet.
            timePicker = new TimePickerDialog(
                    getActivity(), 0, this, hour, minute, true);
            if (activity != null && !activity.isFinishing()) {
                timePicker.show();
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // This is called both by TimePickerDialog and by the spinner dialog's save handler, where
        // view is null. The time is joined without padding, so 6 and 5 give "6:5". An unmatched
        // list value leaves frequency empty, and nothing is stored when the list preference or its
        // value is null.
        String time = "", frequency = "";

        if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
            switch (dailyVersesPref.getValue()) {
                case "0":
                    frequency = "day";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "1":
                    frequency = "week";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "2":
                    frequency = "never";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "-1":
                    frequency = "half";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "0.5":
                    frequency = "2days";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
                case "1.5":
                    frequency = "2weeks";
                    analytics.logEvent(context, "Alarm", "Set", frequency);
                    break;
            }

            time = hourOfDay + ":" + minute;

            appConfig.setAlarm(time, context, frequency, "bwqbgz.StrangeStone", 1, "verTime", true);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request codes 25 and 35, issued in onSharedPreferenceChanged, are logged. Other
        // codes are ignored.
        switch (requestCode) {
            case 25: {
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            }
            case 35: {
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25: {
                analytics.logEvent(context, "Permission", "Location", "Denied");
                // Writing false puts the store and the switch back in line with the refusal. While
                // the listener is registered, this also re-enters onSharedPreferenceChanged for
                // the same key, and its off branch shows its own toast.
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            }
            case 35: {
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
            }
        }

        // This toast is shown for every denied request code, including codes other than 25 and 35.
        Toast.makeText(
                context,
                getResources().getText(R.string.enrpHaran) + "",
                Toast.LENGTH_LONG
        ).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay check runs for every activity result, whatever the request code. On API 23
        // and above, if drawing over other apps is still not allowed, the switch and its stored
        // value are set back to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(
                        context,
                        getResources().getText(R.string.enrpHaran) + "",
                        Toast.LENGTH_LONG
                ).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInit(int status) {
        // The status argument is not checked. Both lists are rebuilt on every onInit.
        populateLanguages();
        populateVoices();
    }

    private void populateLanguages() {
        List<SortableItem> languages = new ArrayList<>();
        // Every locale the runtime reports is tested against the engine. The key is the locale's
        // toString form, such as "en_US", and the label is its display name with the first letter
        // upper-cased.
        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            try {
                // Only an exact LANG_AVAILABLE result is kept. LANG_COUNTRY_AVAILABLE and
                // LANG_COUNTRY_VAR_AVAILABLE are different codes and do not pass this test.
                // Locales that throw MissingResourceException are skipped.
                if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String displayName = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    languages.add(new SortableItem(String.valueOf(locale), displayName));
                }
            } catch (MissingResourceException e) {

            }
        }

        Collections.sort(languages, SortableItem.comparator);

        final int n = languages.size();
        CharSequence[] entries = new CharSequence[n];
        CharSequence[] entryValues = new CharSequence[languages.size()];
        for (int i = 0; i < n; i++) {
            entries[i] = languages.get(i).label;
            entryValues[i] = languages.get(i).key;
        }

        // An empty result leaves the entries from the XML untouched and the preference's enabled
        // state unchanged.
        if (n > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // When no language has been stored yet, the default comes from a string resource. Setting
        // the value persists it, which can trigger the pref_audio_lang branch and rebuild the
        // voice list.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.rjixyfUaxzb));
        }
    }

    private void populateVoices() {
        // TextToSpeech.getVoices needs API 21. When tts is null or the device is older,
        // audioVoicesPref gets setVisible(false) instead.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Set voices = null;
            List<SortableItem> items = new ArrayList<>();

            try {
                // Voices are kept when their locale text starts with the language part of the
                // stored code. A stored "en_US" is cut to "en", so both "en_GB" and "en_US" voices
                // match. The stored code is read again for each voice.
                voices = tts.getVoices();
                if (voices != null) {
                    for (Iterator<Voice> it = voices.iterator(); it.hasNext(); ) {
                        Voice voice = it.next();
                        String currentLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.rjixyfUaxzb));
                        if (currentLang.contains("_"))
                            currentLang = currentLang.split("_")[0];
                        if (voice.getLocale().toString().startsWith(currentLang)) {
                            StringBuilder entryValue = new StringBuilder();
                            // The entry value joins name, locale, quality, latency, network need
                            // and features with ';', so the stored selection carries the whole
                            // descriptor. The label starts as the plain voice name.
                            entryValue.append(voice.getName()).append(";").append(voice.getLocale()).append(";")
                                    .append(voice.getQuality()).append(";").append(voice.getLatency()).append(";")
                                    .append(voice.isNetworkConnectionRequired()).append(";").append(voice.getFeatures());
                            items.add(new SortableItem(entryValue.toString(), voice.getName()));
                        }
                    }
                } else {
                    // When the engine returns no voice set, the platform's install-voice-data
                    // screen is opened instead.
                    Intent installIntent = new Intent();
                    installIntent.setAction(android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception e) {
            }

            Collections.sort(items, SortableItem.comparator);

            final int n = items.size();
            CharSequence[] entries = new CharSequence[n];
            CharSequence[] entryValues = new CharSequence[items.size()];
            for (int i = 0; i < n; i++) {
                // Turn voice names such as "en-us-x-abc" into "en_US (...)" labels
                String label = items.get(i).label;
                // For a name such as "de-de#male_2-local", splitting on '#' gives "de-de" and
                // "male_2-local". The display text becomes "male 2 local", and the label becomes
                // "de_DE (" + toDisplayName("male 2 local") + ")".
                if (label.contains("#")) {
                    String[] split = label.split("#");
                    String displayName = split[1].replace("_", " ").replace("-", " ");
                    split = split[0].split("-");
                    label = split[0] + "_" + split[1].toUpperCase() +
                            " (" + appConfig.toDisplayName(displayName) + ")";
                }
                // For a name such as "fr-fr-x-vlf-network", splitting on "-x-" gives "fr-fr" and
                // "vlf-network". The label becomes "fr_FR (" + toDisplayName("vlf network") + ")".
                if (label.contains("-x-")) {
                    String[] split = label.split("-x-");
                    String displayName = split[1].replace("-", " ");
                    split = split[0].split("-");
                    label = split[0] + "_" + split[1].toUpperCase() +
                            " (" + appConfig.toDisplayName(displayName) + ")";
                }
                // Remaining hyphenated names with two parts, such as "it-voice", become "it (" +
                // toDisplayName("voice") + ")". Three parts, such as "es-es-standard", become
                // "es_es (...)" with the second part not upper-cased. Other part counts keep the
                // label as it is.
                if (label.contains("-")) {
                    String[] split = label.split("-");
                    if (split.length == 2) {
                        label = split[0] + " (" + appConfig.toDisplayName(split[1]) + ")";
                    } else if (split.length == 3) {
                        label = split[0] + "_" + split[1] +
                                " (" + appConfig.toDisplayName(split[2]) + ")";
                    }
                }
                entries[i] = label;
                // The entry value stays the full descriptor even when the label has been
                // rewritten.
                entryValues[i] = items.get(i).key;
            }

            if (n > 0) {
                audioVoicesPref.setEntries(entries);
                audioVoicesPref.setEntryValues(entryValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            // On API 21 and below, or while tts is null, the voice list is hidden instead of
            // filled.
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * Pairs a stored value with a display label. Both lists here sort with the static comparator,
     * not with the natural ordering.
     */
    static class SortableItem implements Comparable<SortableItem> {
        public static Comparator<SortableItem> comparator = new Comparator<SortableItem>() {
            @Override
            public int compare(SortableItem a, SortableItem b) {
                // Both labels are upper-cased and then compared ignoring case, so "english" and
                // "English" sort as equal.
                String labelA = a.getLabel().toUpperCase();
                String labelB = b.getLabel().toUpperCase();
                return labelA.compareToIgnoreCase(labelB);
            }
        };
        private final String key;
        private final String label;

        SortableItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(SortableItem sortableItem) {

            return 0;
        }
    }
}
