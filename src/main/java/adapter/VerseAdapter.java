package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import south.africa.bible.R;

/**
 * The verse rows of the favourites and highlighted lists (layout fearing_writin). The cursor
 * columns fill the views given in "to"; each new row keeps its views in a ViewHolder tag, and its
 * menu button shows the icon of the list: 0 favourites, 1 highlighted, 2 notes.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    private final int listType;

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                        int flags, int listType) {
        super(context, layout, cursor, from, to, flags);
        this.listType = listType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder(view);
        holder.favImage.setImageResource(menuIcon(listType));
        view.setTag(holder);
        return view;
    }

    /** The menu button's icon for a list type. */
    public static int menuIcon(int listType) {
        if (listType == 1) return R.drawable.ic_row_mark;
        if (listType == 2) return R.drawable.ic_row_note;
        return R.drawable.ic_row_fav;
    }

    /** The views of one row: text, verse number, "chapter:" label, book, commentary and note. */
    public static class ViewHolder {
        public final TextView text;
        public final TextView number;
        public final TextView chapter;
        public final TextView book;
        public final TextView commentary;
        public final TextView note;
        public final ImageView favImage;
        public final ImageView shareImage;

        ViewHolder(View row) {
            text = row.findViewById(R.id.tguideUnchang);
            number = row.findViewById(R.id.kstraighYears);
            chapter = row.findViewById(R.id.goutgoinFrom);
            book = row.findViewById(R.id.verse_book);
            commentary = row.findViewById(R.id.verse_commentary);
            note = row.findViewById(R.id.verse_note);
            favImage = row.findViewById(R.id.verse_menu);
            shareImage = row.findViewById(R.id.verse_share);
        }
    }
}
