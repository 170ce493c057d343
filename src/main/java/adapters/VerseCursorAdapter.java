package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import adapter.VerseAdapter;
import south.africa.bible.R;

/**
 * The rows of the notes list (layout mother_design): the cursor columns fill the views given in
 * "to" (verse, numbers, note text and date); each new row keeps its views in a ViewHolder tag, and
 * its note button shows the icon of the list type (see VerseAdapter.menuIcon).
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    private final int listType;

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                              int flags, int listType) {
        super(context, layout, cursor, from, to, flags);
        this.listType = listType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder(view);
        holder.noteButton.setImageResource(VerseAdapter.menuIcon(listType));
        view.setTag(holder);
        return view;
    }

    /** The views of one row: text, verse number, "chapter:" label, book, commentary, subheading. */
    public static class ViewHolder {
        public final TextView text;
        public final TextView verse;
        public final TextView chapter;
        public final TextView book;
        public final TextView commentary;
        public final TextView subheading;
        public final ImageView noteButton;
        public final ImageView shareButton;

        ViewHolder(View row) {
            text = row.findViewById(R.id.tguideUnchang);
            verse = row.findViewById(R.id.kstraighYears);
            chapter = row.findViewById(R.id.goutgoinFrom);
            book = row.findViewById(R.id.verse_book);
            commentary = row.findViewById(R.id.verse_commentary);
            subheading = row.findViewById(R.id.verse_subheading);
            noteButton = row.findViewById(R.id.verse_menu);
            shareButton = row.findViewById(R.id.verse_share);
        }
    }
}
