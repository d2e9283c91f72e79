/*
 * Turns the category and note tables, read through a content resolver, into a JSON object with a
 * "category" array and a "note" array, and inserts such an object back. Import runs in a fixed
 * order. First, categories missing locally are inserted in one batch. Then the category table is
 * re-read so each backup category id can be translated to the local id of the category with the
 * same name. Only after that are notes inserted in a second batch, carrying the translated ids.
 * Column indexes are cached by name for the serializer's lifetime, so one instance assumes every
 * cursor over a table lists the same columns.
 */
package belvotro.clipboard.library.backup;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import belvotro.clipboard.model.contract.CategoryContract;
import belvotro.clipboard.model.contract.NoteContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSerializer {

    /**
     * Name-to-index caches filled on first lookup; a name the cursor lacks is cached as -1, the
     * value getColumnIndex returns for a missing column.
     */
    private android.support.v4.util.ArrayMap<String, Integer> categoryColumns = new android.support.v4.util.ArrayMap<>();
    private android.support.v4.util.ArrayMap<String, Integer> noteColumns = new android.support.v4.util.ArrayMap<>();

    private int noteColumnIndex(Cursor cursor, String name) {
        if (!noteColumns.containsKey(name)) {
            noteColumns.put(name, cursor.getColumnIndex(name));
        }
        return noteColumns.get(name);
    }

    private int categoryColumnIndex(Cursor cursor, String name) {
        if (!categoryColumns.containsKey(name)) {
            categoryColumns.put(name, cursor.getColumnIndex(name));
        }
        return categoryColumns.get(name);
    }

    public BackupSerializer() {
    }

    /**
     * Categories are exported before notes; both queries pass no selection, so each array holds
     * whatever rows the provider returns for an unfiltered query.
     */
    public JSONObject exportBackup(Context context) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray categories = exportCategories(context);
        result.put("category", categories);
        JSONArray notes = exportNotes(context);
        result.put("note", notes);
        return result;
    }

    /**
     * Missing "category" or "note" keys throw JSONException before anything is written. The
     * category batch is applied before any note is read, so a later failure leaves newly inserted
     * categories in place.
     */
    public void importBackup(Context context, JSONObject backup)
            throws OperationApplicationException, RemoteException, JSONException {
        JSONArray categories = backup.getJSONArray("category");
        JSONArray notes = backup.getJSONArray("note");
        ArrayList<ContentProviderOperation> opts = new ArrayList<>();

        // Prepare categories.
        android.support.v4.util.ArrayMap<String, Integer> existCategoryIds = loadCategoryIds(context);
        for (int i = 0; i < categories.length(); i++) {
            JSONObject json = categories.getJSONObject(i);
            // Categories are matched by name only: a backup category whose name already exists
            // locally is skipped, whatever its position or default flag. A name repeated inside
            // the backup is inserted each time, since the lookup map is not updated in this loop.
            if (!existCategoryIds.containsKey(json.getString("name"))) {
                ContentProviderOperation opt = ContentProviderOperation
                        .newInsert(CategoryContract.categoryDirectoryUri)
                        .withValue("name", json.getString("name"))
                        .withValue("position", json.getInt("position"))
                        .withValue("is_default", json.getInt("is_default"))
                        .build();
                opts.add(opt);
            }
        }
        context.getContentResolver().applyBatch("com.belvotro.clipboard.category", opts);
        opts.clear();

        // Map category ids from the backup to the ids of the local categories with the same name.
        android.support.v4.util.ArrayMap<String, Integer> categoryIds = loadCategoryIds(context);
        android.support.v4.util.ArrayMap<Integer, Integer> netIdMap = new android.support.v4.util.ArrayMap<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject json = categories.getJSONObject(i);
            netIdMap.put(json.getInt("_id"), categoryIds.get(json.getString("name")));
        }

        // Add notes.
        for (int i = 0; i < notes.length(); i++) {
            JSONObject json = notes.getJSONObject(i);
            json.has("search_index");
            int categoryId = json.getInt("category_id");
            // A note whose category id is absent from the backup's category list keeps that id as
            // it is; e.g. with 5 → 2 mapped, category 5 becomes 2 while category 8 stays 8.
            if (netIdMap.containsKey(categoryId)) {
                categoryId = netIdMap.get(json.getInt("category_id"));
            }

            // The note's backup _id is not copied, so inserted notes get whatever ids the provider
            // assigns.
            ContentProviderOperation.Builder opt = ContentProviderOperation.newInsert(NoteContract.noteDirectoryUri)
                    .withValue("category_id", categoryId)
                    .withValue("created_datetime", json.getString("created_datetime"))
                    .withValue("is_deleted", json.getInt("is_deleted"))
                    .withValue("position", json.getInt("position"))
                    .withValue("body", json.getString("body"));
            // Export drops a key when its string column is null, because JSONObject.put removes
            // the mapping for a null value; these has checks copy search_index, title and
            // deleted_datetime only when present.
            if (json.has("search_index")) {
                opt.withValue("search_index", json.getString("search_index"));
            }
            if (json.has("title")) {
                opt.withValue("title", json.getString("title"));
            }
            if (json.has("deleted_datetime")) {
                opt.withValue("deleted_datetime", json.getString("deleted_datetime"));
            }
            // Backups without is_favorite import the note as not favourite (0).
            if (json.has("is_favorite")) {
                opt.withValue("is_favorite", json.getInt("is_favorite"));
            } else {
                opt.withValue("is_favorite", 0);
            }
            opts.add(opt.build());
        }
        context.getContentResolver().applyBatch("com.belvotro.clipboard.note", opts);
    }

    /**
     * Builds a name-to-id map of all local categories; when two rows share a name, the later row
     * read overwrites the earlier one. A null cursor or an empty table gives an empty map.
     */
    private android.support.v4.util.ArrayMap<String, Integer> loadCategoryIds(Context context) {
        android.support.v4.util.ArrayMap<String, Integer> ids = new android.support.v4.util.ArrayMap<>();
        Cursor cursor = context.getContentResolver().query(
                CategoryContract.categoryDirectoryUri,
                CategoryContract.projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ids.put(
                            cursor.getString(categoryColumnIndex(cursor, "name")),
                            cursor.getInt(categoryColumnIndex(cursor, "_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ids;
    }

    /**
     * One JSON object per note row; the do-while starts only after moveToFirst succeeds, so an
     * empty table gives an empty array. Null string columns end up as absent keys, which import
     * tolerates for title, search_index and deleted_datetime.
     */
    private JSONArray exportNotes(Context context) throws JSONException {
        JSONArray result = new JSONArray();
        Cursor notesCursor = context.getContentResolver()
                .query(NoteContract.noteDirectoryUri, NoteContract.projection, null, null, null);
        if (notesCursor != null) {
            if (notesCursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    json.put("_id", notesCursor.getInt(noteColumnIndex(notesCursor, "_id")));
                    json.put("title", notesCursor.getString(noteColumnIndex(notesCursor, "title")));
                    json.put("body", notesCursor.getString(noteColumnIndex(notesCursor, "body")));
                    json.put("category_id", notesCursor.getInt(noteColumnIndex(notesCursor, "category_id")));
                    json.put("created_datetime", notesCursor.getString(noteColumnIndex(notesCursor, "created_datetime")));
                    json.put("deleted_datetime", notesCursor.getString(noteColumnIndex(notesCursor, "deleted_datetime")));
                    json.put("is_deleted", notesCursor.getInt(noteColumnIndex(notesCursor, "is_deleted")));
                    json.put("position", notesCursor.getInt(noteColumnIndex(notesCursor, "position")));
                    json.put("search_index", notesCursor.getString(noteColumnIndex(notesCursor, "search_index")));
                    json.put("is_favorite", notesCursor.getInt(noteColumnIndex(notesCursor, "is_favorite")));
                    result.put(json);
                } while (notesCursor.moveToNext());
            }
            notesCursor.close();
        }
        return result;
    }

    /**
     * Same pattern for categories with four columns. Each exported _id is what import uses as the
     * key for remapping note category ids.
     */
    private JSONArray exportCategories(Context context) throws JSONException {
        JSONArray result = new JSONArray();
        Cursor categoriesCursor = context.getContentResolver()
                .query(CategoryContract.categoryDirectoryUri, CategoryContract.projection, null, null, null);
        if (categoriesCursor != null) {
            if (categoriesCursor.moveToFirst()) {
                do {
                    JSONObject json = new JSONObject();
                    json.put("_id", categoriesCursor.getInt(categoryColumnIndex(categoriesCursor, "_id")));
                    json.put("name", categoriesCursor.getString(categoryColumnIndex(categoriesCursor, "name")));
                    json.put("position", categoriesCursor.getInt(categoryColumnIndex(categoriesCursor, "position")));
                    json.put("is_default", categoriesCursor.getInt(categoryColumnIndex(categoriesCursor, "is_default")));
                    result.put(json);
                } while (categoriesCursor.moveToNext());
            }
            categoriesCursor.close();
        }
        return result;
    }

}
