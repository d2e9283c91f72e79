/*
 * Exposes the app's category and note tables through a ContentProvider, sending each call by URI
 * through a static UriMatcher. A URI leads either to a plain table operation or to one of several
 * actions: shifting positions to reorder rows, moving old notes of the default category to the
 * trash, purging old or all trashed notes, and moving notes to another category. onCreate obtains
 * the shared DatabaseAccess from DatabaseFactory, and every other method reads and writes through
 * it. After each write, observers of the affected URI are notified and a backup is requested.
 * Inserted notes get a default category, creation time, position and lowercase search text when
 * missing.
 */
package belvotro.clipboard.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import belvotro.clipboard.ClipboardBackupAgent;
import belvotro.clipboard.R;
import belvotro.clipboard.library.database.DatabaseAccess;
import belvotro.clipboard.library.database.DatabaseFactory;
import belvotro.clipboard.model.AppSettings;
import belvotro.clipboard.model.CategoryHelper;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.NoteDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Предоставляет доступ к хранилищу данных через Content Provider.
 */
public class ClipboardContentProvider extends ContentProvider {

    /**
     * All URIs share one authority; the first two address tables, while the rest name actions that
     * only update or delete handle, so query throws for them and getType returns null.
     */
    public static final Uri categoryUri = Uri.parse("content://com.belvotro.clipboard/category");
    public static final Uri noteUri = Uri.parse("content://com.belvotro.clipboard/note");
    public static final Uri updateNotePositionUri = Uri.parse("content://com.belvotro.clipboard/update-note-position"); // сдвинуть остальные заметки на 1 позицию вниз и задать позицию заметки.
    public static final Uri updateCategoryPositionUri = Uri.parse("content://com.belvotro.clipboard/update-category-position"); // сдвинуть остальные категории на 1 позицию вниз и задать позицию категории.
    public static final Uri handleAutoremoveToTrashUri = Uri.parse("content://com.belvotro.clipboard/handle-autoremove-to-trash"); // переместить заметки старше чем selectionArgs в корзину
    public static final Uri handleAutoremoveFromTrashUri = Uri.parse("content://com.belvotro.clipboard/handle-autoremove-from-trash");// удалить заметки из корзины старше чем selectionArgs
    public static final Uri noteMoveToCategoryUri = Uri.parse("content://com.belvotro.clipboard/note-move-to-category");
    public static final Uri noteClearTrashUri = Uri.parse("content://com.belvotro.clipboard/note-clear-trash");
    
    // Для UriMatcher
    private static final int CATEGORIES = 1;
    private static final int CATEGORIES_ID = 2;
    private static final int NOTES = 3;
    private static final int NOTES_ID = 4;
    private static final int UPDATE_NOTE_POSITION = 5;
    private static final int UPDATE_CATEGORY_POSITION = 6;
    private static final int HANDLE_AUTOREMOVE_TO_TRASH = 7;
    private static final int HANDLE_AUTOREMOVE_FROM_TRASH = 8;
    private static final int NOTE_MOVE_TO_CATEGORY = 9;
    private static final int NOTE_CLEAR_TRASH = 10;

    /**
     * Built once with NO_MATCH as the root, so an unregistered URI returns -1 and falls through
     * every switch below.
     */
    private static final UriMatcher uriMatcher;
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.belvotro.clipboard", "category", CATEGORIES);
        // The "#" wildcard matches only a numeric segment, so category/5 matches here but
        // category/abc matches nothing.
        uriMatcher.addURI("com.belvotro.clipboard", "category/#", CATEGORIES_ID);
        uriMatcher.addURI("com.belvotro.clipboard", "note", NOTES);
        uriMatcher.addURI("com.belvotro.clipboard", "note/#", NOTES_ID);
        uriMatcher.addURI("com.belvotro.clipboard", "update-note-position", UPDATE_NOTE_POSITION); // сдвинуть остальные заметки на 1 позицию вниз.
        uriMatcher.addURI("com.belvotro.clipboard", "update-category-position", UPDATE_CATEGORY_POSITION); // сдвинуть остальные категории на 1 позицию вниз.
        uriMatcher.addURI("com.belvotro.clipboard", "handle-autoremove-to-trash", HANDLE_AUTOREMOVE_TO_TRASH); // Переместить старые заметки в корзину
        uriMatcher.addURI("com.belvotro.clipboard", "handle-autoremove-from-trash", HANDLE_AUTOREMOVE_FROM_TRASH); // Удалить из корзины старые заметки
        uriMatcher.addURI("com.belvotro.clipboard", "note-move-to-category", NOTE_MOVE_TO_CATEGORY);
        uriMatcher.addURI("com.belvotro.clipboard", "note-clear-trash", NOTE_CLEAR_TRASH);
    }

    /**
     * Assigned only in onCreate; every query and write goes through it.
     */
    private DatabaseAccess databaseHelper;
    
    /**
     * MIN or MAX of the positions in a category; 0 for an empty category.
     */
    private long getPosition(String aggregate, long categoryId) {
        // The aggregate name is concatenated into the SQL, so callers pass only "MIN" or "MAX";
        // for positions 2..7 in the category MIN gives 2 and MAX gives 7.
        Cursor cursor = databaseHelper.getDatabase().rawQuery("SELECT " + aggregate + "(position) FROM note WHERE category_id = ?",
                new String[] { Long.toString(categoryId) });
        long position = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return position;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Defaults to the request URI; the action cases replace it with noteUri so that cursors
        // registered on the note list are told to reload.
        Uri nU = uri;
        int res = 0;
        // An unmatched URI deletes nothing and returns 0, yet still triggers the notification and
        // backup request below.
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                res = databaseHelper.getDatabase().delete("category", selection, selectionArgs);
                break;
            case CATEGORIES_ID:
                res = databaseHelper.deleteById("category", uri.getLastPathSegment());
                break;
            case NOTES:
                res = databaseHelper.getDatabase().delete("note", selection, selectionArgs);
                break;
            case NOTES_ID:
                res = databaseHelper.deleteById("note", uri.getLastPathSegment());
                break;
            case HANDLE_AUTOREMOVE_FROM_TRASH:
                // The caller must pass the autoremove setting in selectionArgs[0]; any selection
                // the caller gave is discarded and rebuilt from the threshold day.
                Date oldDate = AppSettings.getThresholdDate(selectionArgs[0]);
                String oldDateStr = new SimpleDateFormat("yyyy-MM-dd").format(oldDate);
                // Compares at day precision against the day-only deleted_datetime that the trash
                // move writes, so notes trashed before the threshold day are purged.
                selection = "is_deleted = 1 AND deleted_datetime < Date(\"" + oldDateStr + "\")";
                res = databaseHelper.getDatabase().delete("note", selection, null);
                nU = noteUri;
                break;
            case NOTE_CLEAR_TRASH:
                // Removes every trashed note regardless of age, ignoring the caller's selection
                // and arguments.
                selection = "is_deleted = 1";
                res = databaseHelper.getDatabase().delete("note", selection, null);
                nU = noteUri;
                break;
        }
        // Fires even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(nU, null);
        ClipboardBackupAgent.requestBackup(getContext());
        return res;
    }
    
    @Override
    public String getType(Uri uri) {
        // Only the four table URIs have MIME types; action URIs and unknown URIs get null.
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                return "vnd.android.cursor.dir/vnd.com.belvotro.clipboard.category";
            case CATEGORIES_ID:
                return "vnd.android.cursor.item/vnd.com.belvotro.clipboard.category";
            case NOTES:
                return "vnd.android.cursor.dir/vnd.com.belvotro.clipboard.note";
            case NOTES_ID:
                return "vnd.android.cursor.item/vnd.com.belvotro.clipboard.note";
        }
        return null;
    }
    
    @Override
    public Uri insert(Uri newUri, ContentValues values) {
        long rowId = 0;
        Uri resultUri = null;
        // An unmatched URI inserts nothing and returns null, but the backup request at the end
        // still runs.
        switch (uriMatcher.match(newUri)) {
            case CATEGORIES:
                rowId = databaseHelper.insert("category", values);
                resultUri = ContentUris.withAppendedId(categoryUri, rowId);
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;
            case NOTES:
                // Filled first because the position lookup below reads category_id from these
                // values.
                if (!values.containsKey("category_id")) {
                    values.put("category_id", CategoryHelper.getDefaultCategoryId(getContext()));
                }
                if (!values.containsKey("created_datetime")) {
                    // Local time at second precision; this layout orders correctly as text, which
                    // the created_datetime comparison in update relies on.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    values.put("created_datetime", format.format(new Date()));
                }
                if (!values.containsKey("position")) {
                    long pos = 0;
                    // The stored preference chooses the end or the start of the list: with
                    // positions 3..7, end yields 8 and start yields 2; in an empty category the
                    // two give 1 and -1.
                    String newNoteOrder = new Preferences(getContext()).getString(R.string.opt_new_note_position, R.string.opt_default_new_note_position);
                    if (newNoteOrder.equals(getContext().getString(R.string.opt_value_new_note_position_end))) { // порядок вставки - в конец списка
                        pos = getPosition("MAX", values.getAsLong("category_id")) + 1;
                    } else { // порядок вставки - в начало списка
                        pos = getPosition("MIN", values.getAsLong("category_id")) - 1;
                    }
                    values.put("position", pos);
                }
                // The values must include body; search_index keeps a lowercase copy of it for
                // searching.
                values.put("search_index", values.getAsString("body").toLowerCase());
                rowId = databaseHelper.insert("note", values);
                resultUri = ContentUris.withAppendedId(noteUri, rowId);
                getContext().getContentResolver().notifyChange(resultUri, null);
                break;
        }
        ClipboardBackupAgent.requestBackup(getContext());
        return resultUri;
    }
    
    @Override
    public boolean onCreate() {
        boolean create = false;
        // If the factory throws, the exception is dropped and false reports the failed start to
        // the platform.
        try {
            databaseHelper = DatabaseFactory.getInstance(getContext());
            create = true;
        } catch (Exception e) {
        }
        return create;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor res = null;
        String orderBy;
        String table = "";
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                // Without a caller sort order, categories come back by ascending position.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "position ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case CATEGORIES_ID:
                // The id from the path is ANDed onto any caller selection, e.g. "is_default = 1"
                // with category/5 becomes "is_default = 1 AND _id = 5"; the caller's selectionArgs
                // still bind to their own placeholders.
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + id;
                } else {
                    selection += " AND _id = " + id;
                }
                orderBy = sortOrder;
                break;
            case NOTES:
                if (TextUtils.isEmpty(sortOrder)) {
                    // With no sort order from the caller, the note order comes from NoteDao.
                    orderBy = new NoteDao(getContext()).getSortOrder();
                } else {
                    orderBy = sortOrder;
                }
                break;
            case NOTES_ID:
                String noteId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id = " + noteId;
                } else {
                    selection += " AND _id = " + noteId;
                }
                orderBy = sortOrder;
                break;
            default:
                // Action URIs and unknown URIs raise an exception here rather than returning null.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
            case CATEGORIES_ID:
                table = "category";
                break;
            case NOTES:
            case NOTES_ID:
                table = "note";
                break;
        }
        if ("".equals(table)) return null;
        
        res = databaseHelper.getDatabase().query(table, projection, selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to the request URI, so the notifyChange calls in insert, update and
        // delete make its observers requery.
        res.setNotificationUri(getContext().getContentResolver(), uri);
        
        return res;
    }
    
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int res = 0;
        Uri nU = uri;
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                // The bulk and row-id cases pass the caller's values through unchanged, except
                // NOTES_ID below.
                res = databaseHelper.getDatabase().update("category", contentValues, selection, selectionArgs);
                break;
            case CATEGORIES_ID:
                res = databaseHelper.updateById("category", contentValues, uri.getLastPathSegment());
                break;
            case NOTES:
                res = databaseHelper.getDatabase().update("note", contentValues, selection, selectionArgs);
                break;
            case NOTES_ID:
                // The row-id note update rebuilds search_index from body, so contentValues must
                // carry body.
                contentValues.put("search_index", contentValues.getAsString("body").toLowerCase()); // индекс для поиска
                res = databaseHelper.updateById("note", contentValues, uri.getLastPathSegment());
                break;
            case UPDATE_NOTE_POSITION:
                // position >= значение AND _id != заметка AND category_id = категория
                // selectionArgs[0] = значение позиции
                // selectionArgs[1] - _id
                // selectionArgs[2] - category_id
                String posNoteQuery = "UPDATE note SET position = position+1"
                        + " WHERE position >= ?"
                        + " AND _id != ?"
                        + " AND category_id = ?";
                // The UPDATE is issued through rawQuery, whose cursor runs the statement only when
                // it is first stepped, so moveToFirst is what applies the shift and close releases
                // it. E.g. with notes at 2, 3, 4 and args ["3", X, category], the notes at 3 and 4
                // move to 4 and 5. Note X is excluded from the shift so it can take position 3
                // without a clash.
                Cursor cur = databaseHelper.getDatabase().rawQuery(posNoteQuery, selectionArgs);
                cur.moveToFirst();
                cur.close();
                
                // When the caller passes no values, only the position from selectionArgs[0] is
                // written; supplied values are used as given and must set position themselves.
                if (contentValues == null) {
                    contentValues = new ContentValues();
                    contentValues.put("position", selectionArgs[0]); // обновим позицию заметки
                }
                // Runs after the shift, so the freed slot is already open when the note takes it.
                res = databaseHelper.updateById("note", contentValues, selectionArgs[1]);
                nU = noteUri;
                break;
            case UPDATE_CATEGORY_POSITION:
                // position >= значение AND _id != категория
                String posCatQuery = "UPDATE category SET position = position+1"
                        + " WHERE position >= ?"
                        + " AND _id != ?";
                // Stepping the cursor is what runs the UPDATE, as in the note case.
                Cursor curCat = databaseHelper.getDatabase().rawQuery(posCatQuery, selectionArgs);
                curCat.moveToFirst();
                curCat.close();
                
                if (contentValues == null) {
                    contentValues = new ContentValues();
                    contentValues.put("position", selectionArgs[0]);
                }
                res = databaseHelper.updateById("category", contentValues, selectionArgs[1]);
                nU = categoryUri;
                break;
            case HANDLE_AUTOREMOVE_TO_TRASH:
                Date oldDate = AppSettings.getThresholdDate(selectionArgs[0]);
                String oldDateStr = new SimpleDateFormat("yyyy-MM-dd").format(oldDate);
                // Default category
                String defaultCategoryId = "(SELECT _id FROM category WHERE is_default = 1)";
                // Picks notes that are not yet trashed and were created before the threshold day;
                // the caller's selection is replaced.
                selection = "category_id = " + defaultCategoryId + " AND is_deleted = 0 AND deleted_datetime IS NULL AND "
                       + "created_datetime < Date(\"" + oldDateStr + "\")";
                
                ContentValues cv = new ContentValues();
                // deleted_datetime stores only the day, matching the day-precision age check in
                // delete's trash purge.
                cv.put("is_deleted", true);
                cv.put("deleted_datetime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                res = databaseHelper.getDatabase().update("note", cv, selection, null);
                nU = noteUri;
                break;
            case NOTE_MOVE_TO_CATEGORY:
                // Перемещение выбранных заметок в другую категорию
                Long targetCategoryId = contentValues.getAsLong("category_id");
                // Every moved note's position is raised by the target's current maximum, keeping
                // relative order. With a maximum of 10, notes at 1 and 2 become 11 and 12. An
                // empty target gives 0, so positions stay as they were.
                Long targetMaxPosition = getPosition("MAX", targetCategoryId);
                
                StringBuilder queryCategory = new StringBuilder();
                queryCategory
                    .append("UPDATE ").append("note").append(" SET ").append("position").append(" = ")
                    .append("position").append("+").append(targetMaxPosition.toString()).append(", ")
                    .append("category_id").append(" = ").append(targetCategoryId.toString()).append(" WHERE ").append(selection);
                
                // The rows that the selection picks are the rows that move.
                res = (int) DatabaseUtils.queryNumEntries(databaseHelper.getDatabase(), "note", selection, selectionArgs);
                // selectionArgs binds the placeholders of the appended selection; stepping the
                // cursor executes the UPDATE.
                Cursor queryCategoryCur = databaseHelper.getDatabase().rawQuery(queryCategory.toString(), selectionArgs);
                queryCategoryCur.moveToFirst();
                queryCategoryCur.close();
                
                nU = noteUri;
                
                break;
        }
        // Fires for every update URI, even when no rows changed or the URI did not match.
        getContext().getContentResolver().notifyChange(nU, null);
        ClipboardBackupAgent.requestBackup(getContext());
        return res;
    }
    
}
