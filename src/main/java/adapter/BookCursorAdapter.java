package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The book cells of the home grid (layout shget_churc): the cursor columns fill the views given in
 * "to", the book's row id is the item id.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /** Told which book was chosen: its row id and its name. */
    public interface Listener {
        void onBookSelected(long bookId, String bookName);
    }

    public BookCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
