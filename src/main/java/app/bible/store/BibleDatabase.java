/*
 * Keeps one shared SQLite Bible database that ships as an asset and is copied into the app's
 * databases directory. It serves books, chapters, verses, favorites, marks, notes, subheadings,
 * commentary and a rotating "blessing" verse. prepareDatabase checks the file; when the file is
 * missing or the bless import has not been recorded, it starts LoadTask to copy the asset or
 * import bless.sql in the background, and then flags readiness in AppState and in preferences. The
 * helper callbacks are empty: openDatabase opens the file directly into the db field and keeps a
 * use count with closeDatabase, and many query methods read db without opening it. Book lookups
 * open db on demand and cache their results in SharedPreferences under prefixed keys, and verse
 * text is passed through AppConfig.formatText using AppState.textMode.
 */
package app.bible.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import south.africa.bible.AppState;
import south.africa.bible.R;

public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance from the first Context passed to it, then handed to every
     * later caller.
     */
    private static BibleDatabase instance;
    private final AppConfig appConfig = AppConfig.INSTANCE;
    private final Analytics logger = Analytics.INSTANCE;
    /**
     * Used for assets, resources, colors, preferences and analytics logging throughout the class.
     */
    private Context context;
    /**
     * The connection every query uses; only openDatabase assigns it, so it is null until the first
     * open and stays null if that open fails.
     */
    private SQLiteDatabase db;
    /**
     * Mirrors the "isUpgraded" preference, which is set once the bless import or the asset copy
     * has finished; importBlessData and getRandomVerse read it again because LoadTask may set it
     * after construction.
     */
    private boolean upgraded;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; the connection opens when the
     * count goes from 0 to 1 and closes when it drops back to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();
    /**
     * Holds setup flags and cached lookups such as book ids, book numbers, book names and chapter
     * counts.
     */
    private SharedPreferences prefs;

    public BibleDatabase(Context context) {
        // Version 1 with no cursor factory; since onCreate and onUpgrade are empty, the helper
        // never builds or migrates a schema itself.
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = appConfig.getPreferences(context);
        // Loads the import flag and the text mode, which defaults to "DEFAULT" and is passed to
        // every formatText call below.
        upgraded = prefs.getBoolean("isUpgraded", false);
        AppState.textMode = prefs.getString("zgreatlUnclea", "DEFAULT");
        File file = context.getDatabasePath("bible.db");
        if (file != null) {
            String filePath = String.valueOf(file);
        }
    }

    /**
     * Runs only while "isUpgraded" is false, so a second call after a successful import does
     * nothing. Each line of bless.sql must hold one complete SQL statement, because the Scanner
     * splits on line breaks and every line goes to execSQL on its own.
     */
    private void importBlessData() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                // Adds one user to the shared connection; the finally block pairs it with
                // closeDatabase.
                openDatabase();
                // Everything from the CREATE TABLE to the last inserted row is one transaction; if
                // the asset cannot be read, endTransaction runs without a success mark and all of
                // it is rolled back.
                db.beginTransactionNonExclusive();
                db.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String sql = readStreamText(context.getResources().getAssets().open("bless.sql"));
                Scanner sqlScanner = new Scanner(sql);
                while (sqlScanner.hasNextLine())
                    db.execSQL(sqlScanner.nextLine());
                sqlScanner.close();
                // The flag is written only after the transaction is marked successful, so a failed
                // import leaves it false and the import runs again on the next call.
                db.setTransactionSuccessful();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                db.endTransaction();
                closeDatabase();
            }
        }
    }

    /**
     * Copies the bundled bible.db asset byte for byte over the file at the fixed databases path.
     * Any IOException is logged and rethrown as an Error, so LoadTask never goes on to set the
     * import flag after a failed copy.
     */
    private void copyDatabaseFile() {
        try {
            InputStream input = context.getAssets().open("bible.db");
            OutputStream output = new FileOutputStream("data/data/south.africa.bible/databases/bible.db");
            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at the end of the stream, and each pass writes only the size bytes
            // actually read, so the last partial buffer carries no leftover bytes.
            while ((size = input.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers; after the first call
     * the context argument is ignored.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Treats the database as present only when the file at the fixed path exists, is not a
     * directory and opens read-write as SQLite. A successful open also sets the locale, locking
     * and user version 1 before the file is closed again; an SQLiteException is logged and leaves
     * checkDB null, which gives false.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            File f = new File("data/data/south.africa.bible/databases/bible.db");
            if (!f.exists()) return false;
            if (f.isDirectory()) return false;
            checkDB = SQLiteDatabase.openDatabase("data/data/south.africa.bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
            checkDB.setLockingEnabled(true);
            checkDB.setVersion(1);
        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null ? true : false;
    }

    /**
     * Decodes the whole stream as UTF-8 into one String, 2048 chars at a time, and closes the
     * stream even when reading throws.
     */
    private static String readStreamText(InputStream stream) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int read;
            while ((read = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        return writer.toString();
    }

    /**
     * Returns only the verses of one chapter whose text contains quoted, ignoring case, with each
     * match wrapped in HTML that uses the highlight colors. quoted is placed into a regular
     * expression as it stands, so characters such as "." or "(" in it act as regex syntax.
     */
    public Cursor searchChapter(int bookId, int chapterNumber, String quoted) {
        Cursor c;
        // Masking with 0x00FFFFFF drops the alpha byte so the hex is RGB only; for example,
        // 0xFFFF0000 becomes "ff0000".
        String textColor = Integer.toHexString(ContextCompat.getColor(context, R.color.highlight_text) & 0x00FFFFFF);
        String backgroundColor = Integer.toHexString(ContextCompat.getColor(context, R.color.highlight_background) & 0x00FFFFFF);

        MatrixCursor m = new MatrixCursor(new String[]{
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"});
        int found = 0;
        // find all verses of the chapter
        c = getChapterVerses(bookId, chapterNumber);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String text = c.getString(c.getColumnIndexOrThrow("texto"));
                // "$0" puts back the matched text itself, so its original case survives; for
                // example, searching "lord" in "The LORD said" wraps "LORD".
                String html = text.replaceAll("(?i)" + quoted, "<span style='background-color: #" +
                        backgroundColor + "'><font color='#" + textColor + "'>$0</font></span>");

                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int verse = c.getInt(c.getColumnIndexOrThrow("numero"));
                int chapter = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int book = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bookmark = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                // A changed string means the pattern matched at least once; verses with no match
                // are left out.
                if (!html.equals(text)) {
                    m.addRow(new Object[]{id, verse, chapter, book, html,
                            bookmark, mark});
                    found++;
                }
                c.moveToNext();
            }

            // With no matches the empty MatrixCursor is closed before it is returned, so callers
            // receive a closed cursor, not null.
            if (found == 0) { // no results found
                m.close();
            }
        }
        return m;
    }

    /**
     * Verses with bis = 1, positioned on the first row; db must already be open and the caller
     * closes the cursor.
     */
    public Cursor getFavorites() {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"};
        String where = "bis = 1";
        Cursor c = db.query("versiculos", columns, where,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Reads the current flag with isFavorite, writes the opposite value, and returns the new
     * state: true when the verse has just become a favorite.
     */
    public boolean toggleFavorite(String id) {
        ContentValues values = new ContentValues();
        boolean isFavorite = false;
        if (!isFavorite(id)) {
            values.put("bis", "1");
            isFavorite = true;
        } else {
            values.put("bis", "0");
        }
        try {
            db.beginTransaction();
            db.update("versiculos", values,
                    "_id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return isFavorite;
    }

    /**
     * Inserts or updates the single note for this book_number, chapter and verse, stamping it with
     * the current time as yyyy-MM-dd HH:mm:ss. book is a book number, not a libros _id; getNotes
     * relies on this when it passes the stored value through queryVerse.
     */
    public void saveNote(int book, int chapter, int verse, String note) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        int foundId = findNoteId(book, chapter, verse);

        ContentValues values = new ContentValues();
        values.put("book_number", book);
        values.put("chapter", chapter);
        values.put("verse", verse);
        values.put("text", note);
        values.put("date", dateFormat.format(date));
        // findNoteId returns 0 when no note matches, so 0 selects the insert branch.
        if (foundId == 0) {
            try {
                db.beginTransaction();
                db.insert("notas", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                db.beginTransaction();
                db.update("notas", values,
                        "_id = " + foundId, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }

    public boolean isDatabaseOpen() {
        return (db != null) ? db.isOpen() : false;
    }

    /**
     * Returns 0 when db is null; it does not open the connection itself, which is why LoadTask
     * wraps this call in openDatabase and closeDatabase.
     */
    public int countBooks() {
        int count = 0;
        String sql = "SELECT count(DISTINCT _id) FROM libros";
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * When the file is usable and the import is recorded, the database is marked ready at once.
     * Otherwise LoadTask does the copy or import and sets the same two flags in onPostExecute.
     */
    public void prepareDatabase() {
        boolean exists = databaseExists();
        if (exists && upgraded) {
            prefs.edit().putBoolean("zkohatFrequen", true).apply();
            AppState.databaseReady = true;
        } else {
            new LoadTask(this).execute();
        }
    }

    /**
     * Counts the distinct chapters of the book with libros _id bookId and caches the result under
     * "fproduceKuw_" plus the id. Because 0 also means "not cached", a book with no verses is
     * queried again on every call.
     */
    public int getChapterCount(int bookId) {
        String sql, where;
        Cursor cursor = null;
        int count = prefs.getInt("fproduceKuw_" + bookId, 0);
        if (count == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            if (db != null && db.isOpen()) {

                sql = "SELECT count(DISTINCT capitulo) FROM versiculos";
                where = "libro = " + bookId;

                cursor = db.rawQuery(sql + " WHERE " + where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                    prefs.edit().putInt("fproduceKuw_" + bookId, count).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Picks the bless row with the lowest sent value, breaking ties at random, and returns its
     * verse as five strings: verse number, libro id, chapter, book name and formatted text. It
     * then adds one to that row's sent so the picks rotate; for example, with sent values 0, 0, 1,
     * one of the zeros is chosen, and after two calls all three rows are at 1.
     */
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> list = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (db != null) {
            // Reads bless only when the import is recorded and the table exists; when the table is
            // absent it starts the import and returns an empty list for this call.
            if (upgraded && tableExists(db, "bless")) {
                try {
                    Cursor cursor = db.rawQuery("SELECT * FROM " +
                            "bless" + " ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    Cursor c = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Columns are read by position in the CREATE TABLE order from
                        // importBlessData: 0 id, 1 book, 2 chapter, 3 verse, 4 sent. queryVerse
                        // maps the book number to a libros _id.
                        c = queryVerse(
                                cursor.getInt(1),
                                cursor.getInt(2),
                                cursor.getInt(3));
                        if (c != null && c.moveToFirst()) {
                            list.add(c.getString(c.getColumnIndexOrThrow("numero")));
                            list.add(c.getString(c.getColumnIndexOrThrow("libro")));
                            list.add(c.getString(c.getColumnIndexOrThrow("capitulo")));
                            // libro holds a libros _id, so the name comes from getBookName, which
                            // is keyed by _id, and not from getBookNameCached, which is keyed by
                            // book_number.
                            list.add(getBookName(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")))));
                            list.add(appConfig.formatText(c.getString(c.getColumnIndexOrThrow("texto")), AppState.textMode));

                            ContentValues values = new ContentValues();
                            // sent is raised from the value read at selection time; the update is
                            // keyed by the bless id in column 0.
                            values.put("sent", cursor.getInt(4) + 1);
                            String selection = "id=?";
                            String[] selectionArgs = {String.valueOf(cursor.getInt(0))};
                            try {
                                db.beginTransaction();
                                db.update("bless", values, selection, selectionArgs);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Each empty result adds one to AppState.blessAttempts and retries while the count
                // is below 10; this method only ever raises that count.
                if (list.isEmpty()) {
                    AppState.blessAttempts++;
                    if (AppState.blessAttempts < 10) list = getRandomVerse();
                }
            } else if (!tableExists(db, "bless")) {
                importBlessData();
            }
        }
        return list;
    }

    /**
     * Maps a libros _id to its book_number, the inverse of getBookId, cached under "gracheIjotr_"
     * plus the id; 0 doubles as "not cached".
     */
    public int getBookNumber(int id) {
        String sql, where;
        Cursor cursor = null;
        int number = prefs.getInt("gracheIjotr_" + id, 0);
        if (number == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            if (db != null && db.isOpen()) {
                sql = "SELECT book_number FROM libros";
                where = "_id = " + id;

                cursor = db.rawQuery(sql + " WHERE " + where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    number = cursor.getInt(0);
                    prefs.edit().putInt("gracheIjotr_" + id, number).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return number;
    }

    /**
     * Empty: the tables come with the asset that copyDatabaseFile installs, and bless and
     * cabezales are created by the methods that use them.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    /**
     * Empty; the constructor passes version 1 and databaseExists also writes user version 1 into
     * the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        // Closes the connection opened by openDatabase before the helper closes its own; openCount
        // is left unchanged.
        if (db != null) {
            db.close();
        }
        super.close();
    }

    // Opens the shared database for the first user only
    public synchronized void openDatabase() {
        // Opens read-write at the fixed path and switches the journal to WAL. On failure it only
        // logs, but the count has already gone up, so a matching closeDatabase is still needed.
        if (openCount.incrementAndGet() == 1) {
            try {
                db = SQLiteDatabase.openDatabase("data/data/south.africa.bible/databases/bible.db", null, SQLiteDatabase.OPEN_READWRITE);
                db.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Stores markCode as the mark value and returns true when a mark was set, false when it was
     * cleared to 0.
     */
    public boolean toggleMark(String id, int markCode) {
        ContentValues values = new ContentValues();
        boolean isMarked = false;
        // isMarked treats any value other than "0" as marked, so calling this on a marked verse
        // with a different markCode clears the mark instead of replacing the code.
        if (!isMarked(id)) {
            values.put("mark", markCode);
            isMarked = true;
        } else {
            values.put("mark", "0");
        }
        try {
            db.beginTransaction();
            db.update("versiculos", values,
                    "_id = ?", new String[]{id});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return isMarked;
    }

    /**
     * book is a book_number; getBookId turns it into the libros _id that versiculos.libro stores.
     * A number with no libros row gives id 0 and so an empty cursor. The cursor comes back on its
     * first row, and the caller closes it.
     */
    public Cursor queryVerse(int book, int chapter, int verse) {
        int bookId = getBookId(book);
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"};
        String where = "libro = " + bookId +
                " AND capitulo = " + chapter +
                " AND numero = " + verse;
        Cursor c = db.query("versiculos", columns, where,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Creates cabezales when it is missing so the query cannot fail on a file without it, then
     * returns the formatted subheading for this book_number, chapter and verse, or null.
     */
    public String getSubheading(int book, int chapter, int verse) {
        String sql, where;
        db.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        String result = null;
        sql = "SELECT subheading FROM cabezales";
        where = "book_number = " + book + " AND chapter = " +
                chapter + " AND verse = " + verse;

        Cursor cursor = db.rawQuery(sql + " WHERE " + where, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = appConfig.formatText(cursor.getString(0), AppState.textMode);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * True only when bis reads back as the string "1", the value toggleFavorite writes; an unknown
     * id gives false.
     */
    public boolean isFavorite(String id) {
        String[] columns = {"bis"};
        String where = "_id = ?";
        Cursor c = db.query("versiculos", columns, where,
                new String[]{id}, null, null, null);
        boolean isFavorite = false;
        if (c != null && c.moveToFirst()) {
            String fav = c.getString(0);
            if (fav.equals("1")) {
                isFavorite = true;
            }
        }
        if (c != null) {
            c.close();
        }
        return isFavorite;
    }

    /**
     * Returns null when the file has no comentarios table. Only a comment whose range starts
     * exactly at this chapter and verse is found, and the first matching row is formatted.
     */
    public String getCommentary(int book, int chapter, int verse) {
        String sql, where, result = null;
        if (tableExists(db, "comentarios")) {
            sql = "SELECT text FROM comentarios";
            where = "book_number = " + book + " AND chapter_number_from = " +
                    chapter + " AND verse_number_from = " + verse;

            Cursor cursor = db.rawQuery(sql + " WHERE " + where, null);
            if (cursor != null && cursor.moveToFirst()) {
                String text = cursor.getString(0);
                result = appConfig.formatText(text, AppState.textMode);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Maps a libros _id to its name, formatted in the current text mode and cached under
     * "mbecomFsyew_" plus the id. A cached name keeps the formatting of the mode in force when it
     * was first stored.
     */
    public String getBookName(int id) {
        String name;
        name = prefs.getString("mbecomFsyew_" + id, null);
        if (name == null) {
            String sql, where;
            Cursor cursor = null;
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            if (db != null && db.isOpen()) {
                sql = "SELECT nombre FROM libros";
                where = "_id = " + id;

                cursor = db.rawQuery(sql + " WHERE " + where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = appConfig.formatText(cursor.getString(0), AppState.textMode);
                    prefs.edit().putString("mbecomFsyew_" + id, name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    // Closes the shared database once the last user releases it
    public synchronized void closeDatabase() {
        // db is not set to null, so isDatabaseOpen reports false afterwards through isOpen.
        if (openCount.decrementAndGet() == 0) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Unlike the other verse cursors, this one has no mark column, and texto is returned without
     * formatText.
     */
    public Cursor getVerseById(int id) {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis"};
        String where = "_id = " + id;
        Cursor c = db.query("versiculos", columns, where,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Every verse with a non-zero mark, whatever its code; texto is not formatted here.
     */
    public Cursor getMarkedVerses() {
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"};
        String where = "mark != 0";
        Cursor c = db.query("versiculos", columns, where,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * BETWEEN is inclusive, so start 1 and end 39 cover at most 39 books. Returns null when the
     * connection could not be opened.
     */
    public Cursor getBooksInRange(int start, int end) {
        String[] columns = {
                "_id",
                "nombre"};
        String where = "_id BETWEEN " + start + " AND " + end;
        Cursor cursor = null;
        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        if (db != null && db.isOpen()) {
            cursor = db.query("libros", columns, where, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Copies the chapter's rows into a MatrixCursor with texto formatted, then closes the query
     * cursor, so the result does not depend on the connection staying open. An empty chapter gives
     * an empty cursor.
     */
    public Cursor getChapterVerses(int bookId, int chapterNumber) {
        prefs = appConfig.getPreferences(context);
        MatrixCursor m = new MatrixCursor(new String[]{
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"});
        String[] columns = {
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark"};
        String where = "libro = " + bookId + " AND capitulo = " + chapterNumber;
        Cursor c = db.query("versiculos", columns, where,
                null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String text = appConfig.formatText(c.getString(c.getColumnIndexOrThrow("texto")), AppState.textMode);
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int verse = c.getInt(c.getColumnIndexOrThrow("numero"));
                int chapter = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int book = c.getInt(c.getColumnIndexOrThrow("libro"));
                int bookmark = c.getInt(c.getColumnIndexOrThrow("bis"));
                int mark = c.getInt(c.getColumnIndexOrThrow("mark"));
                m.addRow(new Object[]{id, verse, chapter, book, text,
                        bookmark, mark});
                c.moveToNext();
            }
            c.close();
        }
        return m;
    }

    /**
     * Pairs each note, in _id (insertion) order, with its verse. Every note must match an existing
     * verse, because verseCursor is read without a moveToFirst check. The note text goes in "notas" and the
     * date is wrapped in parentheses.
     */
    public Cursor getNotes() {
        MatrixCursor m = new MatrixCursor(new String[]{
                "_id",
                "numero",
                "capitulo",
                "libro",
                "texto",
                "bis",
                "mark",
                "notas",
                "date"});
        String[] columns = {
                "_id",
                "book_number",
                "chapter",
                "verse",
                "text",
                "date"};
        // Ordered by _id, the last argument of query.
        Cursor c = db.query("notas", columns, null,
                null, null, null, "_id");
        Cursor verseCursor = null;
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each note's verse cursor is closed before the next lookup replaces it, and the
                // last one is closed after the loop.
                if (verseCursor != null) {
                    verseCursor.close();
                }
                verseCursor = queryVerse(
                        c.getInt(c.getColumnIndexOrThrow("book_number")),
                        c.getInt(c.getColumnIndexOrThrow("chapter")),
                        c.getInt(c.getColumnIndexOrThrow("verse")));
                int id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                int verse = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                int chapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                int book = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                String text = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                int bookmark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                int mark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                // The stored date is the yyyy-MM-dd HH:mm:ss string written by saveNote; it is
                // reformatted and then wrapped in parentheses.
                String date = appConfig.formatDate(c.getString(c.getColumnIndexOrThrow("date")));
                date = "(" + date + ")";
                m.addRow(new Object[]{id, verse, chapter, book, text,
                        bookmark, mark, c.getString(c.getColumnIndexOrThrow("text")), date});
                c.moveToNext();
            }
            c.close();
        }
        if (verseCursor != null) {
            verseCursor.close();
        }
        return m;
    }

    /**
     * True when sqlite_master has at least one row whose tbl_name matches; index rows carry their
     * table's name too, hence DISTINCT. The connection to check is passed in rather than taken
     * from the field.
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean exists = false;
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Groups by capitulo, so there is one row per chapter; the _id in each row comes from one of
     * that chapter's verses.
     */
    public Cursor getChapters(int bookId) {
        String[] columns = {
                "_id",
                "capitulo"};
        String where = "libro = " + bookId;
        Cursor c = db.query("versiculos", columns, where,
                null, "capitulo", null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Returns "text|date|_id" for the first matching note; for example, text "Grace" with id 7
     * gives "Grace|" plus the date plus "|7". Returns null when there is no note.
     */
    public String getNote(int book, int chapter, int verse) {
        String sql, where, result = null;
        sql = "SELECT _id,text,date FROM notas";
        where = "book_number = " + book + " AND chapter = " +
                chapter + " AND verse = " + verse;

        Cursor cursor = db.rawQuery(sql + " WHERE " + where, null);
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the _id of the first note for this book_number, chapter and verse, or 0 when none
     * exists; saveNote uses the 0 to choose an insert.
     */
    public int findNoteId(int book, int chapter, int verse) {
        int id = 0;
        String sql, where;
        sql = "SELECT _id FROM notas";
        where = "book_number = " + book + " AND chapter = " +
                chapter + " AND verse = " + verse;

        Cursor cursor = db.rawQuery(sql + " WHERE " + where, null);
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Any stored value other than the string "0" counts as marked; an unknown id gives false.
     */
    public boolean isMarked(String id) {
        String[] columns = {"mark"};
        String where = "_id = ?";
        Cursor c = db.query("versiculos", columns, where,
                new String[]{id}, null, null, null);
        boolean isMarked = false;
        if (c != null && c.moveToFirst()) {
            String mark = c.getString(0);
            if (!mark.equals("0")) {
                isMarked = true;
            }
        }
        if (c != null) {
            c.close();
        }
        return isMarked;
    }

    /**
     * Maps a book_number to its libros _id, cached under "zohagtSpear_" plus the number;
     * queryVerse depends on it, and 0 means not found or not cached.
     */
    public int getBookId(int number) {
        String sql, where;
        Cursor cursor = null;
        int id = prefs.getInt("zohagtSpear_" + number, 0);
        if (id == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            if (db != null && db.isOpen()) {
                sql = "SELECT _id FROM libros";
                where = "book_number = " + number;

                cursor = db.rawQuery(sql + " WHERE " + where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                    prefs.edit().putInt("zohagtSpear_" + number, id).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Deletes the note with this _id inside a transaction; an id with no row deletes nothing.
     */
    public void deleteNote(int id) {
        try {
            db.beginTransaction();
            db.delete("notas",
                    "_id = " + id, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same lookup as getBookName but keyed by book_number, with its own cache prefix
     * "zsetvzDays_", so the two caches never share entries.
     */
    public String getBookNameCached(int number) {
        String sql, where;
        String name;
        name = prefs.getString("zsetvzDays_" + number, null);
        if (name == null) {
            Cursor cursor = null;
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            if (db != null && db.isOpen()) {
                sql = "SELECT nombre FROM libros";
                where = "book_number = " + number;

                cursor = db.rawQuery(sql + " WHERE " + where, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = appConfig.formatText(cursor.getString(0), AppState.textMode);
                    prefs.edit().putString("zsetvzDays_" + number, name).apply();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return name;
    }

    /**
     * Does the first-run work in the background: it copies the asset when no usable file exists,
     * and otherwise imports bless.sql. onPostExecute then runs on the UI thread, marks the
     * database ready and, once, stores the book total.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<BibleDatabase> dbRef;

        LoadTask(BibleDatabase dbHelper) {
            dbRef = new WeakReference<>(dbHelper);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!databaseExists()) {
                copyDatabaseFile();
                // After a fresh copy the import flag is set directly, and importBlessData is not
                // run for the copied file.
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                importBlessData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prefs.edit().putBoolean("zkohatFrequen", true).apply();
            AppState.databaseReady = true;
            // "bookTotal" is computed only while it is still 0; countBooks needs an open
            // connection, hence the open and close around it.
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", countBooks()).apply();
                closeDatabase();
            }
        }
    }
}
