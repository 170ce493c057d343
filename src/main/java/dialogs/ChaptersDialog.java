/*
 * Builds an AlertDialog holding a five-column grid of chapter labels "1" to chapterCount, through
 * one shared instance. A tap stores the chapter in preferences, closes the dialog and hands a
 * VersesActivity intent for that book and chapter to AppConfig.replaceScreen. show first dismisses
 * any dialog it opened before, so an earlier grid does not stay open behind the new one.
 */
package dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import app.bible.store.AppConfig;
import south.africa.bible.R;
import south.africa.bible.siriodistri.VersesActivity;

/**
 * The chapter numbers of a book in a grid; a tap saves the chapter as the book's last one and
 * opens the reader there in place of the screen the dialog was opened from.
 */
public class ChaptersDialog {

    public static final ChaptersDialog INSTANCE = new ChaptersDialog();

    /**
     * The dialog now showing, or null once dismiss has run; show and dismiss both go through it.
     */
    private AlertDialog dialog;

    private ChaptersDialog() {
    }

    public void show(final Context context, final int book, final int chapterCount, final String bookName) {
        dismiss();
        // With chapterCount 0 the array is empty and the grid has no cells.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        int padding = AppConfig.INSTANCE.dpToPx(context, 8);
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setHorizontalSpacing(padding);
        grid.setVerticalSpacing(padding);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new ArrayAdapter<>(context, R.layout.unveil_nothing, R.id.qstreetsFpm, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so the first cell (position 0) is chapter 1.
                int chapter = position + 1;
                AppConfig.INSTANCE.getPreferences(context).edit()
                        .putString("last" + bookName, String.valueOf(chapter)).apply();
                dismiss();
                Intent intent = new Intent(context, VersesActivity.class);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", chapter);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                intent.putExtra("gavzIduet", "Verse");
                AppConfig.INSTANCE.replaceScreen(context, intent);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a second dismiss do nothing.
            dialog = null;
        }
    }
}
