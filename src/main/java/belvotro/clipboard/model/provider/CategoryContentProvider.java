/*
 * Answers content-resolver requests for categories. Each URI goes through a static UriMatcher to
 * SQL on the category table via the inherited database helper. Queries return cursors registered
 * on the requested URI, and writes call notifyChange so those cursors reload. Inserts fill a
 * missing position from nextPosition, and any insert or item update that sets is_default hands the
 * id to setDefaultCategory.
 */
package belvotro.clipboard.model.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import belvotro.clipboard.ClipboardBackupAgent;
import belvotro.clipboard.library.content.provider.BaseContentProvider;
import belvotro.clipboard.model.contract.CategoryContract;

/**
 * Serves the category table under the com.belvotro.clipboard.category authority. Every insert,
 * update and delete, matched or not, notifies observers and requests a backup. setDefaultCategory
 * keeps at most one row with is_default = 1.
 */
public class CategoryContentProvider extends BaseContentProvider {
    /**
     * Built once in the static block. The '#' in the item and position patterns matches only
     * numeric segments, which query relies on when it splices the id into SQL.
     */
    private static final UriMatcher uriMatcher;

    private static final int CATEGORY_DIRECTORY = 1;
    private static final int CATEGORY_ITEM = 2;
    private static final int CATEGORY_POSITION = 3;
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        //обращение ко всему каталогу
        uriMatcher.addURI("com.belvotro.clipboard.category", "directory", CATEGORY_DIRECTORY);
        //обращение к отдельной категории
        uriMatcher.addURI("com.belvotro.clipboard.category", "directory/#", CATEGORY_ITEM);
        //обращение к отдельной категории для смены позиций
        uriMatcher.addURI("com.belvotro.clipboard.category", "position/#", CATEGORY_POSITION);
    }

    /**
     * @return следующая позиция категории
     */
    private long nextPosition() {
        // An aggregate query always yields one row, so the 1L fallback applies only if the cursor
        // cannot move to it. With the seeded positions 10 and 20, the result is 21.
        String sql = "SELECT MAX(position) AS pos FROM category";
        String[] args = new String[] {};
        Cursor cursor = database.getDatabase().rawQuery(sql, args);
        
        long nextPosition = 1L;
        
        if (cursor.moveToFirst()) {
            nextPosition = cursor.getLong(cursor.getColumnIndex("pos")) + 1;
        }
        
        cursor.close();
            
        return nextPosition;
    }
    
    /**
     * Установка категории по-умолчанию для нового ID
     */
    private void setDefaultCategoryId(long id) {
        setDefaultCategory(Long.toString(id));
    }

    /**
     * Установка категории по-умолчанию
     */
    private void setDefaultCategory(String id) {
        //убираем default у всех категорий
        StringBuilder sql = new StringBuilder()
            .append("UPDATE category")
            .append(" SET is_default = 0")
            .append(" WHERE is_default = 1");
        
        // Clearing every default first means that at most one is_default row remains once the next
        // statement marks the chosen id. An id that matches no row leaves no default at all.
        database.getDatabase().execSQL(sql.toString(), new String[] {});
            
        //ставим default для записи с указанным ID
        sql = new StringBuilder()
            .append("UPDATE category")
            .append(" SET is_default = 1")
            .append(" WHERE _id = ?");
        
        database.getDatabase().execSQL(sql.toString(), new String[] {id});
            
        // Notifies the item URI built from the id, in addition to the notification the calling
        // insert or update sends.
        getContext().getContentResolver().notifyChange(
            Uri.withAppendedPath(CategoryContract.categoryDirectoryUri, id), null
        );
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedCount = 0;
        
        // An unmatched URI deletes nothing but still notifies observers and requests a backup,
        // then returns 0.
        switch (uriMatcher.match(uri)) {
            case CATEGORY_DIRECTORY: {
                deletedCount = database.getDatabase().delete("category", selection, selectionArgs);
                break;
            }
            
            case CATEGORY_ITEM: {
                deletedCount = database.deleteById("category", uri.getLastPathSegment());
                break;
            }
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        
        ClipboardBackupAgent.requestBackup(getContext());
            
        return deletedCount;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CATEGORY_DIRECTORY:
                return "vnd.android.cursor.dir/vnd.com.belvotro.clipboard.category";
                
            case CATEGORY_ITEM:
                return "vnd.android.cursor.item/vnd.com.belvotro.clipboard.category";
        }
        
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        
        switch (uriMatcher.match(uri)) {
            case CATEGORY_DIRECTORY: {
                long id;
                
                //проставляем порядковый номер категории
                if (!values.containsKey("position") || values.getAsLong("position") == 0) {
                    values.put("position", nextPosition());
                }
                
                id = database.insert("category", values);
                
                //если принудительно указана категория по-умолчанию - заменяем по ID
                if (Boolean.TRUE.equals(values.getAsBoolean("is_default"))) {
                    setDefaultCategoryId(id);
                }
                
                result = ContentUris.withAppendedId(CategoryContract.categoryDirectoryUri, id);
                
                getContext().getContentResolver().notifyChange(result, null);
                
                break;
            }
        }
        
        // Requested even when the URI did not match and nothing was inserted.
        ClipboardBackupAgent.requestBackup(getContext());
        
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case CATEGORY_DIRECTORY: {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "position ASC";
                }
                
                break;
            }
            
            case CATEGORY_ITEM: {
                String id = uri.getLastPathSegment();
                
                if (TextUtils.isEmpty(selection)) {
                    // The id is concatenated rather than bound, which leaves selectionArgs for the
                    // caller's own placeholders. The '#' pattern limits the id to digits.
                    selection = BaseColumns._ID + " = " + id;
                }
                else {
                    selection += " AND " + BaseColumns._ID + " = " + id;
                }
                
                break;
            }

            default:
                // The position URI is valid only for update, so it is rejected here like any
                // unknown URI.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        
        Cursor result = database.getDatabase().query(
            "category", projection, selection, selectionArgs, null, null, sortOrder
        );
        
        // Registers the cursor so that a notifyChange on this URI, as sent by the write methods,
        // makes its observers reload.
        result.setNotificationUri(getContext().getContentResolver(), uri);
            
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
        
        switch (uriMatcher.match(uri)) {
            case CATEGORY_DIRECTORY: {
                updated = database.getDatabase().update(
                    "category", values, selection, selectionArgs
                );
                break;
            }
            
            case CATEGORY_ITEM: {
                updated = database.updateById("category", values, uri.getLastPathSegment());

                // The row is written first, then setDefaultCategory clears is_default everywhere
                // and sets it back on this id. Passing is_default false updates only this row.
                if (Boolean.TRUE.equals(values.getAsBoolean("is_default"))) {
                    setDefaultCategory(uri.getLastPathSegment());
                }
                
                break;
            }
            
            case CATEGORY_POSITION: {
                // Moving a category to position P shifts every row at P or later by 10, then
                // writes P to the moved row. Example: with A=10, B=20, C=30 and C moved to 20, B
                // and C shift to 30 and 40, then C is written as 20, giving the order A, C, B.
                StringBuilder sql = new StringBuilder()
                    .append("UPDATE category")
                        .append(" SET position = position + 10")
                    .append(" WHERE position >= ?");
                
                database.getDatabase().execSQL(
                    sql.toString(),
                    new String[] { values.getAsString("position"), }
                );
                
                updated = database.updateById("category", values, uri.getLastPathSegment());
                // Swapped so the notification below reaches the whole directory, since several
                // rows may have changed.
                uri = CategoryContract.categoryDirectoryUri;
                
                break;
            }
        }
        
        // Runs for every branch, including unmatched URIs, which return 0.
        getContext().getContentResolver().notifyChange(uri, null);
        
        ClipboardBackupAgent.requestBackup(getContext());
            
        return updated;
    }

}
