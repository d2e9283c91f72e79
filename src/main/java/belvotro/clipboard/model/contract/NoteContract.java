/*
 * Defines the note content URIs, the default columns, and how the note table is created and
 * upgraded. onCreate creates the table and inserts one welcome note into category 1 through the
 * NoteDao mapper. onUpgrade adds the is_favorite and title columns to databases older than version
 * 10.
 */
package belvotro.clipboard.model.contract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import belvotro.clipboard.R;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;

import java.util.Date;

public class NoteContract implements BaseColumns {
    public static final Uri noteDirectoryUri =
        Uri.parse("content://com.belvotro.clipboard.note/directory");
    
    public static final Uri notePositionUri =
        Uri.parse("content://com.belvotro.clipboard.note/position");
    
    /**
     * Deleting through this URI moves old notes of the default category to the trash instead of
     * removing their rows.
     */
    public static final Uri cleanCategoryUri =
        Uri.parse("content://com.belvotro.clipboard.note/clean_category");
    
    /**
     * Deleting through this URI removes trashed notes that have been there longer than the
     * configured period.
     */
    public static final Uri cleanTrashUri =
        Uri.parse("content://com.belvotro.clipboard.note/clean_trash");
    
    public static final String[] projection = new String[] {
        BaseColumns._ID,
        "position",
        "title",
        "body",
        "category_id",
        "created_datetime",
        "deleted_datetime",
        "is_deleted",
        "is_favorite",
        "search_index"
    };
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
        // Each ALTER runs in its own try, so an already existing is_favorite column does not stop
        // title from being added; any exception is swallowed.
        if (oldVersion < 10) {
            try {
               db.execSQL("ALTER TABLE note ADD COLUMN is_favorite INTEGER NOT NULL DEFAULT 0;");
            }
            catch (Exception ex) {
                //column may already exist
            }
            
            try {
                db.execSQL("ALTER TABLE note ADD COLUMN title TEXT NULL;");
            }
            catch (Exception ex) {
                //column may already exist
            }
        }
    }

    public static void onCreate(SQLiteDatabase db, Context context) {
        db.execSQL("CREATE TABLE note (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "title TEXT NULL," +
            "body TEXT NOT NULL," +
            "created_datetime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
            "position INTEGER," +
            "category_id INTEGER NOT NULL," +
            "is_deleted INTEGER NOT NULL DEFAULT 0," +
            "is_favorite INTEGER NOT NULL DEFAULT 0," +
            "deleted_datetime DATETIME NULL," +
            "search_index TEXT NULL" +
            ");");
        
        
        
        NoteDao noteDao = new NoteDao(context);
        Note welcomeNote = new Note();
        welcomeNote.setTitle(context.getString(R.string.welcome_note));
        welcomeNote.setBody(context.getString(R.string.welcome_title));
        // The value is set explicitly, so the stored value takes the DateFormatter form rather
        // than the column's CURRENT_TIMESTAMP default.
        welcomeNote.setCreatedDatetime(DateFormatter.formatForStorage(new Date()));
        // Points at _id 1, the default category that CategoryContract seeds first into a fresh
        // table.
        welcomeNote.setCategoryId(1L);
        
        // Written directly to the database, bypassing NoteContentProvider, so
        // nextPositionInCategory is not run for this row.
        db.insert("note", null, noteDao.getMapper().toContentValues(welcomeNote));
    }
}
