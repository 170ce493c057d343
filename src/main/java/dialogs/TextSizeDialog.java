package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import app.bible.store.AppConfig;
import south.africa.bible.R;
import south.africa.bible.cgkeiouqkj.WrathPleased;
import south.africa.bible.siriodistri.VersesActivity;

/**
 * Picks the text size: the chosen item n is saved as "fontSize", which every screen turns into its
 * font scale "1." + n. The screen it was opened from then opens again so that the size applies:
 * the reader at the same book, chapter and verse, or the settings screen when daily is 7.
 */
public class TextSizeDialog {

    public static final TextSizeDialog INSTANCE = new TextSizeDialog();

    /** The daily value that says the dialog was opened from the settings screen. */
    public static final int FROM_SETTINGS = 7;

    private AlertDialog dialog;

    private TextSizeDialog() {
    }

    public void show(final Context context, final int verse, final int book, final int chapter,
                     final int chapterCount, final String bookName, final int daily) {
        dismiss();
        final SharedPreferences prefs = AppConfig.INSTANCE.getPreferences(context);
        int fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.pzxsfmDesires)));
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reading_text_size_title)
                .setSingleChoiceItems(R.array.reading_text_sizes, fontSize, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface chosen, int size) {
                        prefs.edit().putInt("fontSize", size).apply();
                        chosen.dismiss();
                        Intent intent;
                        if (daily == FROM_SETTINGS) {
                            intent = new Intent(context, WrathPleased.class);
                        } else {
                            intent = new Intent(context, VersesActivity.class);
                            intent.putExtra("Book", book);
                            intent.putExtra("Chap", chapter);
                            intent.putExtra("Ver", verse);
                            intent.putExtra("ChapQuant", chapterCount);
                            intent.putExtra("BookName", bookName);
                            intent.putExtra("Daily", daily);
                        }
                        AppConfig.INSTANCE.replaceScreen(context, intent);
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
