/*
 * Shows one slide of a permission intro carousel and runs that slide's permission step. The slider
 * position from the arguments indexes parallel arrays of title, description, image and background
 * resources. A tap on the action label or the image maps the slide's title id to a step: a runtime
 * request through EasyPermissions, an overlay request through AppConfig, or a vendor settings
 * screen, with preference flags written afterwards. An action id is shared with the other slides
 * through AppState: a later slide that becomes visible first runs the stored action and then
 * stores its own, and onDestroy clears it. Runtime request results come back through
 * onRequestPermissionsResult, which hands them to EasyPermissions, and EasyPermissions calls
 * onPermissionsGranted or onPermissionsDenied to log analytics.
 */
package app.intro.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;
import pub.devrel.easypermissions.EasyPermissions;

import south.africa.bible.AppState;
import south.africa.bible.R;

public class PermissionPageFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppConfig appConfig = AppConfig.INSTANCE;
    /**
     * Index into every resource array below, read from the arguments in onCreate; each array has
     * seven entries, so it must lie in 0..6.
     */
    private int position;
    /**
     * Captured once in onCreate; if the fragment has no context then, prefs stays null and
     * fontSize stays 0.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Removed from the handler in onPause, onDestroy and runPermissionAction so a queued callback
     * cannot run after the page leaves.
     */
    private Runnable pendingRunnable;
    private int fontSize;
    /**
     * Holds a title string resource id used as an action key, with 0 meaning no action; loaded
     * from AppState in onCreate.
     */
    private int selectedAction = 0;

    /**
     * WeakHandler keeps only a weak reference to this fragment, so callbacks queued on it do not
     * keep the fragment alive.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Title ids also act as action keys: runPermissionAction, handleAction and setUserVisibleHint
     * compare against these ids instead of against positions.
     */
    private static final int[] titleIds = {
            R.string.intro_title_start,
            R.string.intro_title_setup,
            R.string.intro_title_phone_state,
            R.string.intro_title_overlay,
            R.string.intro_title_autostart,
            R.string.intro_title_background_start,
            R.string.intro_title_finish
    };

    /**
     * Positions 4 and 5 reuse the same vendor permission description, while their titles and
     * images differ.
     */
    private static final int[] descriptionIds = {
            R.string.intro_description_start,
            R.string.intro_description_setup,
            R.string.intro_description_phone_state,
            R.string.intro_description_overlay,
            R.string.intro_description_vendor_permission,
            R.string.intro_description_vendor_permission,
            R.string.intro_description_finish
    };

    private static final int[] imageIds = {
            R.drawable.intro_image_start,
            R.drawable.intro_image_setup,
            R.drawable.intro_image_phone_state,
            R.drawable.intro_image_overlay,
            R.drawable.intro_image_autostart,
            R.drawable.intro_image_background_start,
            R.drawable.intro_image_finish
    };

    private static final int[] backgroundIds = {
            R.drawable.intro_background,
            R.drawable.intro_background,
            R.drawable.intro_background,
            R.drawable.intro_background,
            R.drawable.intro_background,
            R.drawable.intro_background,
            R.drawable.intro_background
    };


    /**
     * Both values go into the argument bundle, which is kept when the fragment is recreated, so
     * onCreate can read the position back later.
     */
    public static PermissionPageFragment newInstance(int position, int dotsCount) {
        PermissionPageFragment fragment = new PermissionPageFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", dotsCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request codes 25 and 35 are the ones that onPermissionsGranted and onPermissionsDenied report
     * as the location and the phone state result. Nothing is requested if the permission is
     * already held.
     */
    private void requestPermission(int requestCode, String permission) {
        if (!EasyPermissions.hasPermissions(context, permission)) {
            EasyPermissions.requestPermissions(appConfig.buildPermissionRequest(context, this,
                    requestCode, permission));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        if (context != null) {
            prefs = appConfig.getPreferences(context);
            // The default comes from a string resource parsed as an int, so that resource must
            // hold a plain integer or parseInt throws NumberFormatException.
            fontSize = prefs.getInt("fontSize",
                    Integer.parseInt(context.getString(R.string.default_font_size)));
        }

        // Reads the action that another slide stored earlier; setUserVisibleHint runs it when this
        // slide becomes visible.
        selectedAction = ((AppState) requireActivity().getApplication()).getPendingPermissionAction();

        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_page, container, false);
    }


    /**
     * Clearing the shared pending action here stops a page created later from running the request
     * this page stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        selectedAction = 0;

        ((AppState) requireActivity().getApplication()).setPendingPermissionAction(selectedAction);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Position 0, the start slide, neither runs nor stores an action.
            if (position > 0) {
                // Run the pending action once, then store this page's action as the pending one
                handleAction(selectedAction);
                selectedAction = 0;
                // Positions 1 to 5 pass the check and store their own title id; position 6, the
                // finish title, returns early, so the pending action that AppState already holds
                // is left unchanged.
                int action = titleIds[position];
                if (action != R.string.intro_title_setup
                        && action != R.string.intro_title_phone_state
                        && action != R.string.intro_title_overlay
                        && action != R.string.intro_title_autostart
                        && action != R.string.intro_title_background_start) {
                    return;
                }
                ((AppState) requireActivity().getApplication()).setPendingPermissionAction(action);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            // Stored font size N becomes the scale factor 1.N
            String fontScaleString = "1." + fontSize + "f";
            // Float.parseFloat accepts the trailing f suffix; for example, fontSize 2 gives
            // "1.2f", which is 1.2, and fontSize 15 gives "1.15f", which is 1.15.
            float fontScale = Float.parseFloat(fontScaleString);
            appConfig.applyFontScale(context, this.getResources().getConfiguration(), fontScale);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every background entry is the same drawable, but it is still looked up by position, so
        // the arrays must stay the same length.
        view.setBackground(ContextCompat.getDrawable(this.context, backgroundIds[position]));
        TextView title = view.findViewById(R.id.slide_title);
        TextView description = view.findViewById(R.id.description);
        ImageView image = view.findViewById(R.id.slide_image);
        TextView actionView;

        title.setText(titleIds[position]);
        description.setText(descriptionIds[position]);
        image.setImageResource(imageIds[position]);
        actionView = view.findViewById(R.id.slide_action);
        // The start slide hides its action label and the finish slide relabels it; every other
        // slide keeps the label text set in the layout.
        if (actionView != null) {
            if (titleIds[position] == R.string.intro_title_start) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[position] == R.string.intro_title_finish) {
                actionView.setText(getString(R.string.intro_action_never_permissions));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch depends on the label text now shown, so only the finish slide,
                    // whose label was set above, opens the confirmation dialog.
                    if (actionView.getText().toString().contentEquals(
                            context.getText(R.string.intro_action_never_permissions))) {
                        // The dialog cannot be dismissed by back or an outside tap; confirming
                        // stores neverPermissions as true and logs the event, and the negative
                        // button only closes the dialog.
                        new AlertDialog.Builder(context, R.style.IntroDialogTheme)
                                .setTitle(context.getString(R.string.never_permissions_title))
                                .setMessage(context.getString(R.string.never_permissions_message))
                                .setCancelable(false).setPositiveButton(context.getString(R.string.never_permissions_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If prefs is null because no context was present at
                                        // onCreate, the flag is skipped but the analytics event is
                                        // still logged.
                                        if (prefs != null) {
                                            prefs.edit()
                                                    .putBoolean("neverPermissions", true)
                                                    .apply();
                                        }
                                        analytics.logEvent(context, "Intro", "Click",
                                                "Never permissions");
                                    }
                                }).setNegativeButton(context.getString(R.string.never_permissions_cancel), null).show();
                    } else {
                        runPermissionAction(position);
                    }
                }
            });
        }

        // The image runs the page action directly, even on the start and finish slides, where no
        // branch in runPermissionAction matches and nothing happens.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runPermissionAction(position);
            }
        });
    }

    /**
     * Only codes 25 and 35 are logged, but the denial toast is shown for any request code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            // Code 25 is the location page's request, 35 the phone state page's.
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
        }
        Toast.makeText(context,
                String.valueOf(getResources().getText(R.string.permission_denied_message)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * The position argument is always the slide's own position in the shown callers; the title id
     * at that position selects the step, and a title with no branch does nothing.
     */
    public void runPermissionAction(int position) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        int action = titleIds[position];
        if (action == R.string.intro_title_setup) {
            requestPermission(25, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (action == R.string.intro_title_phone_state) {
            requestPermission(35, Manifest.permission.READ_PHONE_STATE);
        } else if (action == R.string.intro_title_overlay) {
            // requestOverlayPermission returns a boolean, and the Granted event is logged only
            // when it returns true.
            if (appConfig.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (action == R.string.intro_title_autostart) {
            // Open the first vendor autostart screen that exists on this device
            // Only the first intent that resolves on this device is started. If none resolves,
            // nothing opens and neither preference is written.
            for (Intent autostartIntent : appConfig.autostartIntents) {
                if (context.getPackageManager().resolveActivity(
                        autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(autostartIntent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(this.context)
                            .edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (action == R.string.intro_title_background_start) {
            // An explicit intent names a fixed vendor security-center activity and passes this
            // app's package name as an extra, so that screen can open on this app's entry.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            // Each vendor branch writes two flags to two stores: an int in the AppConfig
            // preferences when prefs exists, and a boolean in the default shared preferences.
            PreferenceManager.getDefaultSharedPreferences(this.context)
                    .edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    /**
     * Passing the arrays to EasyPermissions is what makes it call onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    /**
     * Only logs analytics; no message is shown to the user when a permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * Any request code leads to the overlay check; on API 23 and above a toast appears while the
     * overlay permission is still missing, and on older versions nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context,
                        String.valueOf(getResources().getText(R.string.permission_denied_message)),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs the same steps as runPermissionAction, but it does not cancel pendingRunnable and does
     * not log when the overlay request returns true; setUserVisibleHint calls it with the stored
     * pending action.
     */
    private void handleAction(int action) {
        if (action == R.string.intro_title_setup) {
            requestPermission(25, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (action == R.string.intro_title_phone_state) {
            requestPermission(35, Manifest.permission.READ_PHONE_STATE);
        } else if (action == R.string.intro_title_overlay) {
            appConfig.requestOverlayPermission(context, this);
        } else if (action == R.string.intro_title_autostart) {
            // Starts only the first autostart intent that resolves to an activity; if none
            // resolves, nothing opens and no flag is written.
            for (Intent autostartIntent : appConfig.autostartIntents) {
                if (context.getPackageManager().resolveActivity(
                        autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(autostartIntent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(this.context)
                            .edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (action == R.string.intro_title_background_start) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(this.context)
                    .edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    /**
     * Defines no message handling; the fragment uses it only to remove queued callbacks, and the
     * weak reference keeps it from pinning the fragment.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<PermissionPageFragment> fragmentRef;

        public WeakHandler(PermissionPageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }
}
