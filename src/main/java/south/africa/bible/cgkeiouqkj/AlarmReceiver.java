/*
 * Posts one of two notifications when an alarm fires. onReceive first makes sure the shared
 * database is open, then picks a branch from the "alarmId" extra. Each branch reads its source (a
 * random verse, or the stored last book and chapter), saves a list through AppConfig.saveList,
 * builds an explicit intent with the target screen's extras and hands it to notify. When there is
 * nothing to show, a branch logs why to analytics and returns without saving or posting anything.
 */
package south.africa.bible.cgkeiouqkj;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

import app.bible.store.Analytics;
import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;

import south.africa.bible.R;
import south.africa.bible.siriodistri.VersesActivity;
import south.africa.bible.verse.VerseImageActivity;

/**
 * Receives the alarms that AppConfig.setAlarm sets ("bwqbgz.StrangeStone").
 * Alarm 1, the daily verse: picks the day's verse, saves it as the "dailyVerse" list and posts
 * notification 3010, which opens it as an image.
 * Alarm 3, the reading reminder: saves the last chapter read as the "rememberVerse" list and posts
 * notification 3011, which reopens that chapter as home's "Remember" action does.
 * Both lists: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6 unused,
 * 7 background id.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private final AppConfig appConfig = AppConfig.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        BibleDatabase database = BibleDatabase.getInstance(context.getApplicationContext());
        if (!database.isDatabaseOpen())
            database.openDatabase();

        // The default of 1 means a missing extra, and any id other than 3, gives the daily verse.
        if (intent.getIntExtra("alarmId", 1) == 3)
            showReminder(context, database);
        else
            showDailyVerse(context, database);
    }

    private void showDailyVerse(Context context, BibleDatabase database) {
        // 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text; the least sent verse first.
        ArrayList<String> verse = database.getRandomVerse();
        // An empty result leaves the previous "dailyVerse" list in place and posts no
        // notification.
        if (verse.isEmpty()) {
            analytics.logEvent(context, "Alarm", "Daily", "No verse");
            return;
        }
        int bookId = Integer.parseInt(verse.get(1));
        int chapterCount = database.getChapterCount(bookId);
        int background = appConfig.getRandomBackground(context);
        // The verse fields are reordered into the list layout: verse ["16","43","3","John","text"]
        // with a chapter count of 21 is saved as ["21","text","43","John","16","3","",background].
        appConfig.saveList(context, "dailyVerse", new ArrayList<>(Arrays.asList(String.valueOf(chapterCount),
                verse.get(4), verse.get(1), verse.get(3), verse.get(0), verse.get(2), "", String.valueOf(background))));

        Intent open = new Intent(context, VerseImageActivity.class);
        open.putExtra("ChapQuant", chapterCount);
        open.putExtra("v_text", verse.get(4));
        open.putExtra("b_name", verse.get(3));
        // The list keeps every field as text, but the image screen gets numbers as int extras, so
        // they are parsed here.
        open.putExtra("v_number", Integer.parseInt(verse.get(0)));
        open.putExtra("c_number", Integer.parseInt(verse.get(2)));
        open.putExtra("b_id", bookId);
        open.putExtra("imgBg", background);
        open.putExtra("gavzIduet", "Daily");
        open.putExtra("Daily", 1);

        // For the example above this gives "John 3:16", which is both the notification's prefix
        // and the analytics label.
        String reference = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0);
        // 3010 is both the notification id and the PendingIntent request code, so a later daily
        // verse replaces the earlier notification and, with FLAG_UPDATE_CURRENT, its extras.
        notify(context, 3010, "daily_verse", context.getString(R.string.daily_verse_channel),
                context.getString(R.string.daily_verse_title), reference + " " + verse.get(4), open);
        analytics.logEvent(context, "Alarm", "Daily", reference);
    }

    private void showReminder(Context context, BibleDatabase database) {
        // The book last opened from home, and its last chapter as the chapter grid and the reader
        // keep it.
        SharedPreferences prefs = appConfig.getPreferences(context);
        // 0 is the "never opened" value; nothing is posted until home has stored a book.
        int bookId = prefs.getInt("lastBook", 0);
        if (bookId == 0) {
            analytics.logEvent(context, "Alarm", "Remember", "Nothing read yet");
            return;
        }
        String bookName = database.getBookName(bookId);
        // The key is "last" plus the book name, e.g. "lastJohn"; a book with no stored chapter
        // falls back to chapter "1".
        String chapter = prefs.getString("last" + bookName, "1");
        int chapterCount = database.getChapterCount(bookId);
        // The reminder has no verse text, so slot 1 is empty and the verse slot is always "1".
        appConfig.saveList(context, "rememberVerse", new ArrayList<>(Arrays.asList(String.valueOf(chapterCount),
                "", String.valueOf(bookId), bookName, "1", chapter, "", String.valueOf(appConfig.getRandomBackground(context)))));

        // The same screen and extras as home's "Remember" action.
        Intent open = new Intent(context, VersesActivity.class);
        open.putExtra("Book", bookId);
        // The stored chapter is text and is parsed for the reader's int extra.
        open.putExtra("Chap", Integer.parseInt(chapter));
        open.putExtra("Ver", 1);
        open.putExtra("ChapQuant", chapterCount);
        open.putExtra("BookName", bookName);
        open.putExtra("Daily", 0);
        open.putExtra("gavzIduet", "Remember");

        notify(context, 3011, "reading_reminder", context.getString(R.string.reminder_channel),
                context.getString(R.string.reminder_title),
                context.getString(R.string.reminder_text, bookName, chapter), open);
        analytics.logEvent(context, "Alarm", "Remember", bookName + " " + chapter);
    }

    private void notify(Context context, int id, String channelId, String channelName, String title, String text,
                        Intent open) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again on each alarm keeps the settings the
        // user already gave it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP reuses an
        // open instance of the screen and drops the screens above it.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is added from API 23, where it exists, and newer platforms require an
        // explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(context, id, open, flags))
                .setAutoCancel(true);
        // Posting with the same id replaces the earlier notification of that kind instead of
        // adding another.
        manager.notify(id, builder.build());
    }
}
