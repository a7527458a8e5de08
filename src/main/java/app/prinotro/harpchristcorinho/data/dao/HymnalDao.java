/*
 * Manages one SQLite file holding three tables: hymn rows with title, text and a favourite flag, a
 * second song table of the same shape, and chord rows. The file can be replaced wholesale from a
 * bundled asset of the same name by copyDataBase, and dbExists checks whether it opens. Callers
 * must call openDB before any query or update, because those methods all go through the dbhymnal
 * field, which stays null until then. List and search methods turn each row into a Book, with the
 * id in cap and the title in book. They return null rather than an empty list when no row matches.
 */
package app.prinotro.harpchristcorinho.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.prinotro.harpchristcorinho.data.model.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HymnalDao extends SQLiteOpenHelper {
    /**
     * Null until openDB runs; every query and update method dereferences it, so calling one first
     * throws NullPointerException.
     */
    public SQLiteDatabase dbhymnal;

    private static final String TB_HYMNAL = "hc";
    /**
     * Index order matters: 0 id, 1 title, 2 text, 3 favourite flag. The CREATE statement and all
     * lookups refer to columns by these indexes.
     */
    private static final String COL_HYMNAL[] = {"id", "titulo", "texto", "fav"};
    private static final String CREATE_HYMNAL = "create table hc (id integer primary key " +
            "autoincrement, " + COL_HYMNAL[1] + " text," + COL_HYMNAL[2] + " text," + COL_HYMNAL[3] + " integer)";

    private static final String TB_CHORDS = "Chords";
    private static final String COL_CHORDS[] = {"id", "objectid", "chord", "modifieddate"};
    private static final String CREATE_CHORDS = "create table Chords (id integer primary key " +
            "autoincrement, " + COL_CHORDS[1] + " text," + COL_CHORDS[2] + " text," + COL_CHORDS[3] + " text)";

    private static final String TB_CORINHO = "corinho";
    private static final String COL_CORINHO[] = {"id", "corinho", "text", "fav"};
    private static final String CREATE_CORINHO = "create table corinho (id integer primary key " +
            "autoincrement, " + COL_CORINHO[1] + " text," + COL_CORINHO[2] + " text," + COL_CORINHO[3] + " integer)";

    /**
     * Raising this makes the helper run onUpgrade, which drops all three tables and recreates them
     * empty. dbExists also stamps this value on the file.
     */
    private static final int VERSION = 1;
    /**
     * Used both as the database file name and as the asset name that copyDataBase reads, so the
     * two must stay identical.
     */
    private static final String DB_HYMNAL = "hymnal.jpg";
    /**
     * Hard-coded path. copyDataBase and dbExists build file paths from it, while the helper
     * locates the file through its Context. They reach the same file only while this matches the
     * app's databases directory.
     */
    private static final String DB_PATH = "/data/data/" + "app.prinotro.harpchristcorinho" + "/databases/";

    public HymnalDao(Context context) {
        super(context, DB_HYMNAL, null, VERSION);
    }

    public void openDB() {
        // The first call creates the file through onCreate, or upgrades it through onUpgrade, when
        // needed. Later calls keep the existing handle.
        if (dbhymnal == null) dbhymnal = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A SQLiteException is swallowed, so if one statement fails, the later tables are silently
        // not created.
        try {
            db.execSQL(CREATE_HYMNAL);
            db.execSQL(CREATE_CORINHO);
            db.execSQL(CREATE_CHORDS);
        } catch (SQLiteException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TB_HYMNAL);
        db.execSQL("DROP TABLE IF EXISTS " + TB_CORINHO);
        db.execSQL("DROP TABLE IF EXISTS " + TB_CHORDS);
        // Recreation leaves all three tables empty, so copied hymn data and favourites are gone
        // after an upgrade.
        onCreate(db);
    }

    public void copyDataBase(Context context) {

        // The old file is removed first, so favourites saved in it are replaced by the asset's
        // contents.
        File db = new File(DB_PATH + DB_HYMNAL);
        if (db.exists()) {
            db.delete();
        }

        try (OutputStream myOutput = new FileOutputStream(DB_PATH + DB_HYMNAL);
             InputStream myInput = context.getResources().getAssets().open(DB_HYMNAL)) {
            // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the loop;
            // each chunk length is logged at error level.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = myInput.read(buffer)) > 0) {
                Log.e("BD", String.valueOf(length));
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the file at DB_PATH opens read-write. Opening also sets the default locale
     * and VERSION on it, and the handle is closed before returning.
     */
    public boolean dbExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_HYMNAL, null,
                    SQLiteDatabase.OPEN_READWRITE);

            if (checkDB != null) {
                checkDB.setLocale(Locale.getDefault());
                checkDB.setLockingEnabled(true);
                checkDB.setVersion(VERSION);
            }

        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Returns false as soon as the hymn table yields a first row, and true only when it has no
     * rows. The loop body returns on its first pass.
     */
    public boolean checkAuto() {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, null, null, null, null, null)) {
            if (c.getCount() > 0) while (c.moveToNext()) return false;
            return true;
        }
    }

    /**
     * Sets the flag on the row whose primary key is id. It returns the number of rows changed: 0
     * when no such id exists, otherwise 1.
     */
    public long updateFavorite(int id, int fav) {
        ContentValues cv = new ContentValues();
        cv.put(COL_HYMNAL[3], fav);
        return dbhymnal.update(TB_HYMNAL, cv, COL_HYMNAL[0] + " = " + id, null);
    }

    /**
     * True only when the row exists and its flag is exactly 1. A missing row, 0 or any other value
     * gives false.
     */
    public boolean checkFavorite(int id) {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, COL_HYMNAL[0] + " = " + id, null, null, null, null)) {
            if (c.getCount() > 0) while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex(COL_HYMNAL[3])) == 1) return true;
            }
            return false;
        }
    }

    /**
     * Returns null, not an empty list, when the table is empty. No ORDER BY is given, so row order
     * is whatever SQLite returns.
     */
    public List<Book> listAllHymn() {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, null, null, null, null, null)) {
            if (c.getCount() > 0) {
                List<Book> list = new ArrayList<>();
                while (c.moveToNext()) {
                    Book h = new Book();
                    h.setCap(c.getString(c.getColumnIndex(COL_HYMNAL[0])));
                    h.setBook(c.getString(c.getColumnIndex(COL_HYMNAL[1])));
                    list.add(h);
                }
                return list;
            }
            return null;
        }
    }

    /**
     * Same mapping as listAllHymn, but over the second song table, whose title column is named
     * corinho.
     */
    public List<Book> listAllCorinho() {
        try (Cursor c = dbhymnal.query(TB_CORINHO, COL_CORINHO, null, null, null, null, null)) {
            if (c.getCount() > 0) {
                List<Book> list = new ArrayList<>();
                while (c.moveToNext()) {
                    Book h = new Book();
                    h.setCap(c.getString(c.getColumnIndex(COL_CORINHO[0])));
                    h.setBook(c.getString(c.getColumnIndex(COL_CORINHO[1])));
                    list.add(h);
                }
                return list;
            }
            return null;
        }
    }

    /**
     * Selects only rows whose flag equals 1. Returns null when none is marked.
     */
    public List<Book> listAllFavorite() {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, COL_HYMNAL[3] + " = " + 1, null, null, null, null)) {
            if (c.getCount() > 0) {
                List<Book> list = new ArrayList<>();
                while (c.moveToNext()) {
                    Book h = new Book();
                    h.setCap(c.getString(c.getColumnIndex(COL_HYMNAL[0])));
                    h.setBook(c.getString(c.getColumnIndex(COL_HYMNAL[1])));
                    list.add(h);
                }
                return list;
            }
            return null;
        }
    }

    /**
     * Returns the text column of the row with this id, or null when no row has it. Because id is
     * the primary key, the loop sees at most one row.
     */
    public String letterHymn(int id) {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, COL_HYMNAL[0] + " = " + id, null, null, null, null)) {
            if (c.getCount() > 0) {
                String letra = "";
                while (c.moveToNext()) {
                    letra = c.getString(c.getColumnIndex(COL_HYMNAL[2]));
                }
                return letra;
            }
            return null;
        }
    }

    /**
     * Same lookup as letterHymn, reading the text column of the second song table.
     */
    public String letterCorinho(int id) {
        try (Cursor c = dbhymnal.query(TB_CORINHO, COL_CORINHO, COL_CORINHO[0] + " = " + id, null, null, null, null)) {
            if (c.getCount() > 0) {
                String letra = "";
                while (c.moveToNext()) {
                    letra = c.getString(c.getColumnIndex(COL_CORINHO[2]));
                }
                return letra;
            }
            return null;
        }
    }

    /**
     * Returns the chord column of the Chords row with this id, or null when absent.
     */
    public String letterChord(int id) {
        try (Cursor c = dbhymnal.query(TB_CHORDS, COL_CHORDS, COL_CHORDS[0] + " = " + id, null, null, null, null)) {
            if (c.getCount() > 0) {
                String letra = "";
                while (c.moveToNext()) {
                    letra = c.getString(c.getColumnIndex(COL_CHORDS[2]));
                }
                return letra;
            }
            return null;
        }
    }

    /**
     * Substring match on the title: s = "luz" becomes the pattern "%luz%". The value is bound as
     * an argument, but % or _ inside s still act as wildcards. Returns null when nothing matches.
     */
    public List<Book> searchHymn(String s) {
        try (Cursor c = dbhymnal.query(TB_HYMNAL, COL_HYMNAL, COL_HYMNAL[1] + " LIKE ?", new String[]{"%" + s + "%"}, null, null, null)) {
            if (c.getCount() > 0) {
                List<Book> list = new ArrayList<>();
                while (c.moveToNext()) {
                    Book h = new Book();
                    h.setCap(c.getString(c.getColumnIndex(COL_HYMNAL[0])));
                    h.setBook(c.getString(c.getColumnIndex(COL_HYMNAL[1])));
                    list.add(h);
                }
                return list;
            }
            return null;
        }
    }

    /**
     * Same substring search as searchHymn, over the second song table's title column.
     */
    public List<Book> searchCorinho(String s) {
        try (Cursor c = dbhymnal.query(TB_CORINHO, COL_CORINHO, COL_CORINHO[1] + " LIKE ?", new String[]{"%" + s + "%"}, null, null, null)) {
            if (c.getCount() > 0) {
                List<Book> list = new ArrayList<>();
                while (c.moveToNext()) {
                    Book h = new Book();
                    h.setCap(c.getString(c.getColumnIndex(COL_CORINHO[0])));
                    h.setBook(c.getString(c.getColumnIndex(COL_CORINHO[1])));
                    list.add(h);
                }
                return list;
            }
            return null;
        }
    }
}
