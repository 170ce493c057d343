/*
 * Reads the books from getBooksInRange(0, 100) into two lists kept side by side, one of ids and
 * one of names. It shows the names as a single-choice list with the given book checked. A pick
 * replaces the current screen with TownsInto for that book. show first dismisses any popup it
 * opened before.
 */
package popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.bible.store.AppConfig;
import app.bible.store.BibleDatabase;
import south.africa.bible.R;
import south.africa.bible.siriodistri.TownsInto;

/**
 * The chapter grid's title popup: the list of books with the current one checked; another book
 * opens its chapter grid in place of this one.
 */
public class TitlePopup {

    public static final TitlePopup INSTANCE = new TitlePopup();

    private AlertDialog dialog;

    private TitlePopup() {
    }

    public void show(final Context context, int bookId) {
        dismiss();
        // Both lists grow together, so index i of names always belongs to index i of ids, and the
        // chosen index selects both.
        final List<Integer> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        Cursor books = BibleDatabase.getInstance(context).getBooksInRange(0, 100);
        // With a null cursor both lists stay empty, and the dialog shows only its title.
        if (books != null) {
            for (books.moveToFirst(); !books.isAfterLast(); books.moveToNext()) {
                ids.add(books.getInt(books.getColumnIndexOrThrow("_id")));
                names.add(books.getString(books.getColumnIndexOrThrow("nombre")));
            }
            books.close();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reading_books_title)
                .setSingleChoiceItems(names.toArray(new String[0]), ids.indexOf(bookId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface chosen, int which) {
                                chosen.dismiss();
                                Intent intent = new Intent(context, TownsInto.class);
                                intent.putExtra("Book", ids.get(which));
                                intent.putExtra("BookName", names.get(which));
                                intent.putExtra("gavzIduet", "Title");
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
