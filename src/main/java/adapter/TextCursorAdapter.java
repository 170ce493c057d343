package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * A grid cell with one text (the chapter grid, layout unveil_nothing): the first cursor column
 * fills the first view in "to", and each new cell keeps that view in a ViewHolder tag.
 */
public class TextCursorAdapter extends SimpleCursorAdapter {

    private final int textViewId;

    public TextCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
        textViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(textViewId);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
