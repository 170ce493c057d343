package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import south.africa.bible.R;

/**
 * The verse rows of the chapter reader (layout house_before). The cursor columns fill the views
 * given in "to" (verse number and text); each new row keeps its views in a ViewHolder tag, which
 * the reader reads back to show the subheading, commentary and note of the verse.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /** The views of one reader row. */
    public static class ViewHolder {
        public final TextView verse;
        public final TextView number;
        public final TextView comment;
        public final TextView note;
        public final TextView subheading;
        public final ImageView options;
        public final ImageView share;

        ViewHolder(View row) {
            verse = row.findViewById(R.id.tguideUnchang);
            number = row.findViewById(R.id.rmeasurOverh);
            comment = row.findViewById(R.id.reader_comment);
            note = row.findViewById(R.id.reader_note);
            subheading = row.findViewById(R.id.reader_subheading);
            options = row.findViewById(R.id.reader_options);
            share = row.findViewById(R.id.reader_share);
        }
    }
}
