/*
 * Opens the application's SQLite file and carries out id-based writes on it through one cached
 * handle. Table creation and migrations are handed to the category contract first and then the
 * note contract, each given the context. Raising the version number makes existing installs run
 * onUpgrade with the old and new numbers.
 */
package belvotro.clipboard.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import belvotro.clipboard.model.contract.CategoryContract;
import belvotro.clipboard.model.contract.NoteContract;

public class DatabaseHelper extends SQLiteOpenHelper implements DatabaseAccess {

    private static final String DB_NAME = "clipboard.db";
    private static final Integer DATABASE_VERSION = 10;

    protected Context context;
    protected SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public int updateById(String table, ContentValues values, String id) {
        // Matches the row whose _id column equals the given string and returns how many rows
        // changed, which is zero when none match.
        return getDatabase().update(table, values, "_id = ?", new String[] { id });
    }

    @Override
    public int deleteById(String table, String id) {
        return getDatabase().delete(table, "_id = ?", new String[] { id });
    }

    @Override
    public long insert(String table, ContentValues values) {
        // An empty string is passed as the null-column hack, and the result is the new row id, or
        // -1 if the insert fails.
        return getDatabase().insert(table, "", values);
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // The handle is reopened when it has not been opened yet, has been closed, or is
        // read-only, so the id-based writes get a writable database.
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!db.isOpen() || db.isReadOnly()) {
            db = getWritableDatabase();
        }
        CategoryContract.onCreate(db, context);
        NoteContract.onCreate(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!db.isOpen() || db.isReadOnly()) {
            db = getWritableDatabase();
        }
        CategoryContract.onUpgrade(db, oldVersion, newVersion, context);
        NoteContract.onUpgrade(db, oldVersion, newVersion, context);
    }
}
