package notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.bible.store.BibleDatabase;
import south.africa.bible.R;
import south.africa.bible.activities.HighlightedVersesActivity;
import south.africa.bible.siriodistri.HeariMight;
import south.africa.bible.siriodistri.RightSisters;
import south.africa.bible.siriodistri.VersesActivity;

/**
 * The note dialog of a verse: an editable field with the saved note, Save, Delete (when a note
 * exists) and Cancel. After a save or a delete it brings back the screen that opened it (0 reader,
 * 1 favourites, 2 notes, 3 highlighted) with the int extra "gavzIduet": 1 saved, 2 deleted.
 */
public class NoteEditor {

    public static final NoteEditor instance = new NoteEditor();

    private AlertDialog dialog;

    private NoteEditor() {
    }

    /** Opens the dialog over the given screen for the verse with this row id. */
    public void open(final Context context, int verseId, final int from) {
        release();
        final BibleDatabase db = BibleDatabase.getInstance(context);
        Cursor verseRow = db.getVerseById(verseId);
        final int verse = verseRow.getInt(verseRow.getColumnIndexOrThrow("numero"));
        final int chapter = verseRow.getInt(verseRow.getColumnIndexOrThrow("capitulo"));
        final int bookId = verseRow.getInt(verseRow.getColumnIndexOrThrow("libro"));
        verseRow.close();
        // Notes are keyed by the book number, not by the libros row id.
        final int bookNumber = db.getBookNumber(bookId);
        // getNote gives "text|date|id"; the field shows the text.
        final String saved = db.getNote(bookNumber, chapter, verse);

        View view = LayoutInflater.from(context).inflate(R.layout.note_editor, null);
        final EditText field = view.findViewById(R.id.note_text);
        if (saved != null) {
            field.setText(saved.split("\\|")[0]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(db.getBookName(bookId) + " " + chapter + ":" + verse)
                .setView(view)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = field.getText().toString().trim();
                        if (!text.isEmpty()) {
                            db.saveNote(bookNumber, chapter, verse, text);
                            bringBack(context, from, 1);
                        }
                    }
                })
                .setNegativeButton(R.string.note_cancel, null);
        if (saved != null) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    db.deleteNote(db.findNoteId(bookNumber, chapter, verse));
                    bringBack(context, from, 2);
                }
            });
        }
        dialog = builder.show();
    }

    /** Closes the dialog if it is still open; the screen that opened it calls this as it ends. */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Starts the opening screen again on top of itself, so the reader's and the notes list's
     * onNewIntent reloads; the favourites and highlighted lists load in onCreate, so a new one
     * replaces the old.
     */
    private void bringBack(Context context, int from, int result) {
        Class<?> screen = VersesActivity.class;
        if (from == 1) {
            screen = RightSisters.class;
        } else if (from == 2) {
            screen = HeariMight.class;
        } else if (from == 3) {
            screen = HighlightedVersesActivity.class;
        }
        Intent intent = new Intent(context, screen);
        if (context instanceof Activity) {
            // Keeps what the screen was opened with (the reader's book and chapter).
            intent.putExtras(((Activity) context).getIntent());
        }
        intent.putExtra("gavzIduet", result);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if ((from == 1 || from == 3) && context instanceof Activity) {
            ((Activity) context).finish();
        }
        context.startActivity(intent);
        dialog = null;
    }
}
