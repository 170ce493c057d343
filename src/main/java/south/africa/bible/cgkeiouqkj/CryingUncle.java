/*
 * A foreground service that shows a notification with a custom "toolbar" layout of six buttons.
 * Each button fires a PendingIntent to the JebusiUnveile service with its own action string, and
 * tapping the notification body opens HomeActivity. The notification is built and startForeground
 * is called once, from whichever of onCreate or onStartCommand runs first, guarded by
 * foregroundStarted. The result is mirrored into AppConfig's toolbar-active flag, which
 * onTaskRemoved and onDestroy set back to false.
 */
package south.africa.bible.cgkeiouqkj;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;

import south.africa.bible.R;
import south.africa.bible.HomeActivity;

public class CryingUncle extends Service {

    private final AppConfig appConfig = AppConfig.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * Set inside startToolbar before createChannel runs, because createChannel and the
     * notification builder both read it; calling createChannel first would create a channel with a
     * null id.
     */
    public String channelId;
    /**
     * Stays false if startForeground throws, so a later onStartCommand rebuilds the notification
     * and tries again.
     */
    private boolean foregroundStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand calls this too; the flag check inside makes the second call do nothing
        // once the service is in the foreground.
        startToolbar(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startToolbar(this);
        // A null intent is what the system passes when it recreates a sticky service after killing
        // it; returning START_NOT_STICKY then keeps it from being recreated again.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            return START_STICKY;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away clears both the active and the persistent toolbar flags, while
        // onDestroy clears only the active one.
        appConfig.setToolbarActive(getApplicationContext(), false);
        appConfig.setToolbarPersistent(getApplicationContext(), false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appConfig.setToolbarActive(getApplicationContext(), false);
    }

    private void startToolbar(Context context) {
        if (!foregroundStarted) {
            channelId = getPackageName() + ".toolbarService";
            createChannel();

            Intent intent = new Intent(context, HomeActivity.class);
            int layout;
            // Picks one of three layouts by API level: Android 12 and up, Lollipop through Android
            // 11, and anything older.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout = R.layout.foolis_putting;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.christ_music;
                } else {
                    layout = R.layout.contro_because;
                }
            }
            RemoteViews rv = new RemoteViews(context.getPackageName(), layout);

            // All six target the same service and differ only by action; together with the request
            // codes 0 to 5 below, this keeps the PendingIntents from replacing one another.
            Intent intentBible = new Intent(this, JebusiUnveile.class);
            Intent intentFavorites = new Intent(this, JebusiUnveile.class);
            Intent intentNotes = new Intent(this, JebusiUnveile.class);
            Intent intentDaily = new Intent(this, JebusiUnveile.class);
            Intent intentRand = new Intent(this, JebusiUnveile.class);
            Intent intentSettings = new Intent(this, JebusiUnveile.class);

            intentBible.setAction("Bible");
            intentFavorites.setAction("Favorites");
            intentNotes.setAction("Notes");
            intentDaily.setAction("Daily");
            intentRand.setAction("Random");
            intentSettings.setAction("Settings");

            int flag;
            // From Android 12 on, every PendingIntent must declare its mutability, so FLAG_MUTABLE
            // is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            rv.setOnClickPendingIntent(R.id.ojipsZdg, PendingIntent.getService(this, 0, intentBible, flag));
            rv.setOnClickPendingIntent(R.id.gneckDelight, PendingIntent.getService(this, 1, intentFavorites, flag));
            rv.setOnClickPendingIntent(R.id.zzypQkux, PendingIntent.getService(this, 2, intentNotes, flag));
            rv.setOnClickPendingIntent(R.id.gabijahNyuh, PendingIntent.getService(this, 3, intentDaily, flag));
            rv.setOnClickPendingIntent(R.id.eefoawTishbi, PendingIntent.getService(this, 4, intentRand, flag));
            rv.setOnClickPendingIntent(R.id.qhzkoHqoyz, PendingIntent.getService(this, 5, intentSettings, flag));

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.xqibePzbfi))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(rv)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.xqibePzbfi)))
                    .setContentIntent(pendingIntent)
                    .build();

            // Uses the same RemoteViews for the expanded notification, so the toolbar looks the
            // same collapsed and expanded.
            notification.bigContentView = rv;
            try {
                // Notification id 1. If this throws, the error is logged and foregroundStarted
                // stays false, so the toolbar below is recorded as not active.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }
            // Records false when startForeground failed, so settings reflect whether the toolbar
            // is really showing.
            appConfig.setToolbarActive(getApplicationContext(), foregroundStarted);
            // Stops the BrotherWorki service once the toolbar setup has run, whether or not it
            // succeeded.
            stopService(new Intent(this, BrotherWorki.class));
        }
    }

    /**
     * On Android 8 and up, registers the channel named by channelId at low importance; on older
     * versions it does nothing, since channels do not exist there.
     */
    public void createChannel() {
        int importance = NotificationManager.IMPORTANCE_LOW;
        // The user-visible name of the channel.
        CharSequence name = getPackageName() + ".service";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel for the notification
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            // Set the Notification Channel for the Notification Manager.
            NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);

            // getSystemService may return null, in which case no channel is created.
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

}
