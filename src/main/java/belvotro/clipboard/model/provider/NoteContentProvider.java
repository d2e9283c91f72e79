/*
 * Answers content-resolver requests for notes by routing each URI through a static UriMatcher to
 * SQL on the note table via the inherited database helper. Inserts fill in a missing creation
 * time, the default category from getDefaultCategoryId, and a position from
 * nextPositionInCategory, which follows the new-note-position preference. Two delete-only URIs
 * handle retention. One moves old notes of the default category to the trash by setting is_deleted
 * and deleted_datetime; the other removes trashed notes past a configured age. Writes notify
 * observers, and every delete, insert and update requests a backup.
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
import belvotro.clipboard.R;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.content.provider.BaseContentProvider;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;

import java.util.Calendar;
import java.util.Date;

public class NoteContentProvider extends BaseContentProvider {
    /**
     * The '#' patterns match only numeric segments, which query relies on when it splices the id
     * into the selection.
     */
    private static final UriMatcher uriMatcher;

    private static final int NOTE_DIRECTORY = 1;
    private static final int NOTE_ITEM = 2;
    private static final int NOTE_POSITION = 3;
    private static final int CLEAN_CATEGORY = 4;
    private static final int CLEAN_TRASH = 5;
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        //обращение ко всему каталогу
        uriMatcher.addURI("com.belvotro.clipboard.note", "directory", NOTE_DIRECTORY);
        //обращение к отдельной записи
        uriMatcher.addURI("com.belvotro.clipboard.note", "directory/#", NOTE_ITEM);
        //обращение к отдельной записи для смены позиций
        uriMatcher.addURI("com.belvotro.clipboard.note", "position/#", NOTE_POSITION);
        //обращение к записям для автоматического перемещения их в корзину
        uriMatcher.addURI("com.belvotro.clipboard.note", "clean_category", CLEAN_CATEGORY);
        //обращение к корзине для автоматического удаления записей 
        uriMatcher.addURI("com.belvotro.clipboard.note", "clean_trash", CLEAN_TRASH);
    }
    
    /**
     * @return следующая позиция записи в категории
     */
    private long nextPositionInCategory(long categoryId) {
        String method = "MAX";
        int step = 10;
        
        // By default a note goes after the last one in its category, at the largest position plus
        // 10. When the preference equals the start option, it goes before the first one instead,
        // at the smallest position minus 10.
        if (new Preferences(getContext())
            .getString(
                R.string.opt_new_note_position, R.string.opt_default_new_note_position
            ).equals(
                getContext().getString(R.string.opt_value_new_note_position_start)
            ) 
        ) {
            method = "MIN";
            step = -10;
        }
        
        String sql = "SELECT " + method + "(position) AS pos FROM note" +
            " WHERE category_id = ?";
        String[] args = new String[] { Long.toString(categoryId) };
        Cursor cursor = database.getDatabase().rawQuery(sql, args);
        
        long nextPosition = 1L;
        
        if (cursor.moveToFirst()) {
            // With positions 10, 20 and 30 in the category, the end mode gives 40 and the start
            // mode gives 0. The aggregate always yields one row, so the 1L fallback applies only
            // if moving to that row fails.
            nextPosition = cursor.getLong(cursor.getColumnIndex("pos")) + step;
        }
        
        cursor.close();
        
        return nextPosition;
    }
    
    /**
     * Returns the _id of a row with is_default = 1, or 0 when none exists. If several such rows
     * exist, the first one returned wins.
     */
    public long getDefaultCategoryId() {
        String sql = "SELECT _id FROM category" +
            " WHERE is_default = 1";
        Cursor data = database.getDatabase().rawQuery(sql, new String[] {});
        
        long categoryId = 0;
        
        if (data.moveToFirst()) {
            categoryId = data.getLong(data.getColumnIndex("_id"));
        }
        
        data.close();
        
        return categoryId;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedCount = 0;
        
        // An unmatched URI deletes nothing but still notifies observers and requests a backup.
        switch (uriMatcher.match(uri)) {
            case NOTE_DIRECTORY: {
                deletedCount = database.getDatabase().delete("note", selection, selectionArgs);
                break;
            }
            
            case NOTE_ITEM: {
                deletedCount = database.deleteById("note", uri.getLastPathSegment());
                break;
            }
            
            // A soft delete that moves notes to the trash rather than removing rows; deletedCount
            // stays 0 for this branch.
            case CLEAN_CATEGORY: {
                String period = new Preferences(getContext()).getString(
                    R.string.opt_autodelete_period,
                    R.string.opt_default_autodelete_period
                );
                
                // The none option disables the cleanup. Any other value must parse as an integer
                // day count, or Integer.parseInt throws NumberFormatException.
                if (!period.equals(getContext().getString(R.string.opt_value_period_none))) {
                    Calendar calendar = Calendar.getInstance();
                    // Moves the cutoff back by the period. With a period of 7, only notes created
                    // 7 or more days before now are affected.
                    calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(period) * -1);
                    
                    // Marks only notes not yet in the trash (deleted_datetime IS NULL) that belong
                    // to the current default category, and stamps them with the current time.
                    StringBuilder sql = new StringBuilder()
                        .append("UPDATE note")
                        .append(" SET is_deleted = 1, deleted_datetime = ?")
                        .append(" WHERE created_datetime <= ?")
                        .append(" AND deleted_datetime IS NULL")
                        .append(" AND category_id = ")
                            .append("(SELECT _id FROM category WHERE is_default = 1)");
        
                    // Both times are formatted by DateFormatter, the same form insert uses when it
                    // fills created_datetime, so the comparison runs on values of one format.
                    database.getDatabase().execSQL(sql.toString(),
                        new String[] {
                            DateFormatter.formatForStorage(new Date()),
                            DateFormatter.formatForStorage(calendar.getTime())
                        }
                    );
                    
                    // Many rows changed, not one item, so the notification goes to the whole
                    // directory. When cleanup is disabled, the clean URI itself is notified.
                    uri = NoteContract.noteDirectoryUri;
                }
                
                break;
            }
            
            case CLEAN_TRASH: {
                String period = new Preferences(getContext()).getString(
                    R.string.opt_autoclean_trash_period,
                    R.string.opt_default_autoclean_trash_period
                );
                
                if (!period.equals(getContext().getString(R.string.opt_value_period_none))) {
                    Calendar calendar = Calendar.getInstance();
                    // Here the cutoff is measured from deleted_datetime, the time a note entered
                    // the trash, not from its creation.
                    calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(period) * -1);
                    
                    StringBuilder where = new StringBuilder("is_deleted = 1")
                        .append(" AND deleted_datetime <= ?");
        
                    // Removes only rows flagged is_deleted, and the number removed is not
                    // returned.
                    database.getDatabase().delete("note", where.toString(),
                        new String[] {
                            DateFormatter.formatForStorage(calendar.getTime())
                        }
                    );
                    
                    uri = NoteContract.noteDirectoryUri;
                }
                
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
            case NOTE_DIRECTORY:
                return "vnd.android.cursor.dir/vnd.com.belvotro.clipboard.note";
                
            case NOTE_ITEM:
                return "vnd.android.cursor.item/vnd.com.belvotro.clipboard.note";
        }
        
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        
        switch (uriMatcher.match(uri)) {
            case NOTE_DIRECTORY: {
                long id;
                
                // A missing or empty created_datetime is set to now, in DateFormatter storage
                // form.
                if (!values.containsKey("created_datetime") || TextUtils.isEmpty(values.getAsString("created_datetime"))) {
                    values.put("created_datetime", DateFormatter.formatForStorage(new Date()));
                }
                
                // An absent or 0 category_id means the default category. If no category is marked
                // default, getDefaultCategoryId returns 0, and that 0 is stored.
                if (!values.containsKey("category_id") || values.getAsLong("category_id") == 0) {
                    values.put("category_id", getDefaultCategoryId());
                }
                
                //проставляем порядковый номер записи
                if (!values.containsKey("position") || values.getAsInteger("position") == 0) {
                    values.put("position", nextPositionInCategory(values.getAsLong("category_id")));
                }
                
                id = database.insert("note", values);
                
                result = ContentUris.withAppendedId(NoteContract.noteDirectoryUri, id);
                
                getContext().getContentResolver().notifyChange(result, null);
                break;
            }
        }
        
        ClipboardBackupAgent.requestBackup(getContext());
        
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case NOTE_DIRECTORY: {
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "position ASC";
                }
                
                break;
            }
            
            case NOTE_ITEM: {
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
                // The position and clean URIs serve only writes, so they are rejected here like
                // unknown URIs.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        
        Cursor result = database.getDatabase().query(
            "note", projection, selection, selectionArgs, null, null, sortOrder
        );
        
        // Registers the cursor on the queried URI, so a notifyChange from the write methods
        // reloads it.
        result.setNotificationUri(getContext().getContentResolver(), uri);
            
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
       
        switch (uriMatcher.match(uri)) {
            case NOTE_DIRECTORY: {
                updated = database.getDatabase().update(
                    "note", values, selection, selectionArgs
                );
                break;
            }
            
            case NOTE_ITEM: {
                // A plain item update: changing category_id here does not recompute the position
                // within the new category.
                updated = database.updateById("note", values, uri.getLastPathSegment());
                
                break;
            }
            
            case NOTE_POSITION: {
                // The same shift as for categories, limited to the note's own category. With notes
                // at 10, 20 and 30 and one moved to 20, the notes at 20 and above gain 10, then
                // the moved note is written as 20. values must hold both position and category_id.
                StringBuilder sql = new StringBuilder()
                    .append("UPDATE note")
                        .append(" SET position = position + 10")
                    .append(" WHERE position >= ?")
                    .append(" AND category_id = ?");
                
                database.getDatabase().execSQL(
                    sql.toString(),
                    new String[] {
                        values.getAsString("position"),
                        values.getAsString("category_id")
                    }
                );
                
                updated = database.updateById("note", values, uri.getLastPathSegment());
                
                // Several rows may have moved, so the directory is notified rather than the
                // position URI.
                uri = NoteContract.noteDirectoryUri;
                break;
            }
        }
        
        getContext().getContentResolver().notifyChange(uri, null);
        
        ClipboardBackupAgent.requestBackup(getContext());
            
        return updated;
    }

}
