/*
 * A read-only ContentProvider that maps eight URI paths under the "south.africa.bible" authority
 * to queries on BibleDatabase. Each query opens the database if it is closed, then picks a cursor
 * by matching the URI. CHAPTERS and VERSES take their numeric arguments through the sortOrder and
 * selection parameters rather than a URI path. Insert, update, delete and getType are no-ops
 * returning 0 or null.
 */
package south.africa.bible.cgkeiouqkj;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.store.BibleDatabase;

import south.africa.bible.AppState;
import south.africa.bible.R;

public class EffectDecisio extends ContentProvider {

    public final String authority = "south.africa.bible";
    /**
     * Each public Uri matches one of the paths registered with uriMatcher in the constructor.
     */
    public final String baseUri = "content://" + authority;
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chaptersUri = Uri.parse(baseUri + "/chaps");
    public final Uri versesUri = Uri.parse(baseUri + "/vers");
    public final Uri favoritesUri = Uri.parse(baseUri + "/favs");
    public final Uri notesUri = Uri.parse(baseUri + "/nots");
    public final Uri markedUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");

    private static final int BOOKS = 1;
    private static final int CHAPTERS = 2;
    private static final int VERSES = 3;
    private static final int FAVORITES = 4;
    private static final int NOTES = 5;
    private static final int OLD_BOOKS = 6;
    private static final int NEW_BOOKS = 7;
    private static final int MARKED = 8;

    private final UriMatcher uriMatcher;

    BibleDatabase bibleDatabase;

    /**
     * Rewritten from a string resource on every query and shared statically; it marks where the
     * old-book range ends and the new-book range begins.
     */
    public static int splitIndex;

    private static EffectDecisio instance;

    /**
     * Lazily creates one shared instance, separate from any instance the system creates for this
     * provider; onCreate is not called here, so bibleDatabase is not set by this path.
     */
    public static synchronized EffectDecisio getInstance() {
        if (instance == null) {
            instance = new EffectDecisio();
        }
        return instance;

    }

    public EffectDecisio() {
        // Any URI whose path is not registered below matches NO_MATCH, which falls to the default
        // case and yields a null cursor.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "books", BOOKS);
        uriMatcher.addURI(authority, "chaps", CHAPTERS);
        uriMatcher.addURI(authority, "vers", VERSES);
        uriMatcher.addURI(authority, "favs", FAVORITES);
        uriMatcher.addURI(authority, "nots", NOTES);
        uriMatcher.addURI(authority, "high", MARKED);
        uriMatcher.addURI(authority, "books_old", OLD_BOOKS);
        uriMatcher.addURI(authority, "books_new", NEW_BOOKS);
    }

    @Override
    public boolean onCreate() {
        // onCreate returns true even though the database is only fetched here; query opens it on
        // first use.
        bibleDatabase = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);

        // Integer.parseInt throws NumberFormatException if the resource text is not an integer,
        // which aborts the query.
        splitIndex = Integer.parseInt(AppState.getContext().getString(R.string.hwouldStepha));
        if (bibleDatabase != null) {
            if (!bibleDatabase.isDatabaseOpen())
                bibleDatabase.openDatabase();
        }

        Cursor cursor;
        if (bibleDatabase != null) {
            switch (uriType) {
                case BOOKS :
                    cursor = bibleDatabase.getBooksInRange(0, 100);
                    break;
                case CHAPTERS :
                    // sortOrder carries the integer argument here; a null or non-numeric value
                    // throws NumberFormatException.
                    cursor = bibleDatabase.getChapters(Integer.parseInt(sortOrder));
                    break;
                case VERSES :
                    // sortOrder supplies the first integer and selection the second, both parsed
                    // the same way as above.
                    cursor = bibleDatabase.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                    break;
                case FAVORITES :
                    cursor = bibleDatabase.getFavorites();
                    break;
                case NOTES :
                    cursor = bibleDatabase.getNotes();
                    break;
                case MARKED :
                    cursor = bibleDatabase.getMarkedVerses();
                    break;
                case OLD_BOOKS :
                    // With splitIndex 10, old books query the range 0 to 10 and new books the
                    // range 11 to 100, so the split value starts only the first range.
                    cursor = bibleDatabase.getBooksInRange(0, splitIndex);
                    break;
                case NEW_BOOKS :
                    cursor = bibleDatabase.getBooksInRange(splitIndex + 1, 100);
                    break;
                default :
                    cursor = null;
                    break;
            }
            return cursor;
        } else {
            return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
