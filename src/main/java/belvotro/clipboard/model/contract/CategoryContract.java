/*
 * Defines the category content URIs, the default query columns and how the category table is
 * created. onCreate builds the table and seeds two rows through the CategoryDao mapper: the
 * default category at position 10 and a second one at 20.
 */
package belvotro.clipboard.model.contract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.dao.CategoryDao;

public class CategoryContract implements BaseColumns {
    public static final Uri categoryDirectoryUri =
        Uri.parse("content://com.belvotro.clipboard.category/directory");

    public static final Uri categoryPositionUri =
        Uri.parse("content://com.belvotro.clipboard.category/position");
    
    /**
     * The last column is a correlated subquery. It counts every note row that points at the
     * category, including rows flagged is_deleted, and exposes the total as count.
     */
    public static final String[] projection = new String[] {
        BaseColumns._ID,
        "name",
        "position",
        "is_default",
        "(SELECT COUNT(*) FROM note WHERE note.category_id = category._id) AS count"
    };
    
    /**
     * Empty, so no version change alters the category table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context) {
    }
    
    public static void onCreate(SQLiteDatabase db, Context context) {
        db.execSQL("CREATE TABLE category (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name TEXT NOT NULL," +
            "position INTEGER," +
            "is_default INTEGER NOT NULL DEFAULT 0" +
            ");");
        
        // Rows go straight into the given database, not through the provider, so no change
        // notification or backup request happens here.
        CategoryDao categoryDao = new CategoryDao(context);
        Category defaultCategory = new Category();
        defaultCategory.setName(context.getString(R.string.default_category_name));
        defaultCategory.setIsDefault(true);
        defaultCategory.setPosition(10);
        
        Category secondCategory = new Category();
        secondCategory.setName(context.getString(R.string.second_category_name));
        secondCategory.setIsDefault(false);
        secondCategory.setPosition(20);
        
        // The default category is inserted first, so it takes _id 1 in the fresh AUTOINCREMENT
        // table; the welcome note in NoteContract hard-codes that id.
        db.insert("category", null, categoryDao.getMapper().toContentValues(defaultCategory));
        db.insert("category", null, categoryDao.getMapper().toContentValues(secondCategory));
    }

}
