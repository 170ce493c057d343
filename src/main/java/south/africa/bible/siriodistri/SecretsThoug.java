/*
 * Starts the app and routes it. onCreate asks the database to prepare itself, then polls
 * AppState.databaseReady on the main thread until it is set. Once ready, the next screen is chosen
 * once: the intro, given the current permission state and phone maker, on the first launch, or
 * home otherwise. The launcher then closes itself.
 */
package south.africa.bible.siriodistri;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

import south.africa.bible.AppState;
import south.africa.bible.BaseActivity;
import south.africa.bible.HomeActivity;

/**
 * The launcher: prepares the database, waits until it is ready, then opens the intro on the first
 * launch and the home screen otherwise. An action asked for from the toolbar is already stored as
 * "ExtraData", which the home screen runs.
 */
public class SecretsThoug extends BaseActivity {

    /** Makers whose phones keep apps from starting by themselves until the user allows it. */
    private static final List<String> CHINESE_MAKERS = Arrays.asList(
            "xiaomi", "huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu", "letv");

    /**
     * Runs on the main looper, so the poll and the screen start happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable waitForDatabase = new Runnable() {
        @Override
        public void run() {
            if (AppState.databaseReady) {
                openNextScreen();
            } else {
                // Re-checks every 100 ms: a database ready at 250 ms fails the checks at 0, 100
                // and 200 ms and opens the next screen at 300 ms.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This starts the preparation; the poll below waits for it instead of blocking the main
        // thread.
        database.prepareDatabase();
        handler.post(waitForDatabase);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll, so a launcher closed before the database was ready starts no screen.
        handler.removeCallbacks(waitForDatabase);
        super.onDestroy();
    }

    private void openNextScreen() {
        Intent intent;
        // On the first launch the intro gets each permission's current state as a boolean extra.
        if (appConfig.isFirstLaunch(context)) {
            // A missing maker becomes "", which matches no maker in the list and is not "xiaomi".
            String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            boolean overlay = false;
            // Before API 23 there is no overlay check, so the extra stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                overlay = Settings.canDrawOverlays(context);

            intent = new Intent(this, SavioJehoia.class);
            intent.putExtra("Perm_Location",
                    EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION));
            intent.putExtra("Perm_State",
                    EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE));
            intent.putExtra("Perm_Overlay", overlay);
            // The stored flags count as granted only when they equal 1; 0, the default, means not
            // granted.
            intent.putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1);
            intent.putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1);
            intent.putExtra("Is_Chinese", CHINESE_MAKERS.contains(maker));
            intent.putExtra("Is_Xiaomi", maker.equals("xiaomi"));
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("gavzIduet", "Splash");
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so back from the next screen does
        // not return here.
        finish();
    }
}
