/*
 * Declares id-based update and delete, insert into a named table, and access to the underlying
 * SQLite database.
 */
package belvotro.clipboard.library.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public interface DatabaseAccess {

    int updateById(String table, ContentValues values, String id);

    int deleteById(String table, String id);

    long insert(String table, ContentValues values);

    public SQLiteDatabase getDatabase();
}
