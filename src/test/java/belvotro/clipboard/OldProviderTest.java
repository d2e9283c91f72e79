/*
 * Talks straight to ClipboardContentProvider through the ContentResolver. It checks how inserts
 * fill in category, position and a lower-case search index, how updates and deletes by id behave,
 * and how the special position and trash URIs change rows. Helpers insert a row with optional
 * columns, read chosen columns of one note as a pipe-joined string, and evaluate a raw SQL
 * subquery by passing it as the projection of a category query.
 */
package belvotro.clipboard;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import belvotro.clipboard.model.provider.ClipboardContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OldProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Columns are put only when given, so the provider's defaults apply to the rest. categoryId
     * and position are cast to Long, so callers must pass long values such as 2L.
     */
    private long insert(String body, Object categoryId, Object position, String created) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        if (categoryId != null) values.put("category_id", (Long) categoryId);
        if (position != null) values.put("position", (Long) position);
        if (created != null) values.put("created_datetime", created);
        return ContentUris.parseId(resolver.insert(ClipboardContentProvider.noteUri, values));
    }

    /** The columns of note/id, or null when the row is gone. */
    private String row(long id, String... columns) {
        Cursor cursor = resolver.query(Uri.withAppendedPath(ClipboardContentProvider.noteUri, "" + id), null, null, null, null);
        StringBuilder text = null;
        if (cursor.moveToFirst()) {
            text = new StringBuilder();
            for (String column : columns) {
                // getString returns numbers as decimal text, so tests compare plain strings such
                // as "1|0".
                text.append(text.length() > 0 ? "|" : "").append(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        cursor.close();
        return text == null ? null : text.toString();
    }

    private long single(String sql) {
        // The SQL is the only projection column, so every category row carries the subquery's
        // value, and the first row's value is read.
        Cursor cursor = resolver.query(ClipboardContentProvider.categoryUri, new String[] { sql }, null, null, null);
        cursor.moveToFirst();
        long value = cursor.getLong(0);
        cursor.close();
        return value;
    }

    @Test
    public void insertQueryUpdateDelete() {
        long defaultId = single("(SELECT _id FROM category WHERE is_default = 1)");
        long min = single("(SELECT MIN(position) FROM note WHERE category_id = " + defaultId + ")");

        long first = insert("Hello World", null, null, null);
        // With no category or position given, the note goes into the default category one above
        // the current top; if min is 5, the position is 4. search_index is the body in lower case.
        assertEquals(defaultId + "|" + (min - 1) + "|hello world|0", row(first, "category_id", "position", "search_index", "is_deleted"));
        // Setting the new-note position preference to end sends the next insert below the bottom
        // note instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("opt_new_note_position", "end").commit();
        long last = insert("Second", null, null, null);
        // The max leaves out the new note itself so the result can be compared with max + 1.
        long max = single("(SELECT MAX(position) FROM note WHERE _id != " + last + " AND category_id = " + defaultId + ")");
        assertEquals(String.valueOf(max + 1), row(last, "position"));

        Cursor categories = resolver.query(ClipboardContentProvider.categoryUri, new String[] { "name" }, null, null, null);
        // A fresh database holds two categories.
        assertEquals(2, categories.getCount());
        categories.close();

        ContentValues values = new ContentValues();
        values.put("body", "Changed TEXT");
        assertEquals(1, resolver.update(Uri.withAppendedPath(ClipboardContentProvider.noteUri, "" + first), values, null, null));
        // Updating the body recomputes search_index in lower case.
        assertEquals("Changed TEXT|changed text", row(first, "body", "search_index"));

        assertEquals(1, resolver.delete(Uri.withAppendedPath(ClipboardContentProvider.noteUri, "" + first), null, null));
        // Delete by id removes the row outright instead of only flagging it.
        assertNull(row(first, "body"));
    }

    @Test
    public void positionShiftAndTrashCleanup() {
        long a = insert("a", 2L, 1L, null);
        long b = insert("b", 2L, 2L, null);
        long c = insert("c", 2L, 3L, null);
        // Moving c to position 2 in category 2 pushes b down, giving a 1, b 3, c 2.
        resolver.update(ClipboardContentProvider.updateNotePositionUri, null, null, new String[] { "2", "" + c, "2" });
        assertEquals("1 3 2", row(a, "position") + " " + row(b, "position") + " " + row(c, "position"));
        resolver.update(ClipboardContentProvider.updateCategoryPositionUri, null, null, new String[] { "10", "2" });
        // After this call category 2 sorts first by position.
        assertEquals(2, single("(SELECT _id FROM category ORDER BY position LIMIT 1)"));

        long old = insert("old", null, null, "2000-01-01 10:00:00");
        long oldOther = insert("old other", 2L, null, "2000-01-01 10:00:00");
        long recent = insert("recent", null, null, null);
        // With 30 days, the old note in the default category moves to trash and is stamped with
        // today's date. An equally old note in category 2 and the recent note stay.
        resolver.update(ClipboardContentProvider.handleAutoremoveToTrashUri, null, null, new String[] { "30" });
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("1|" + today, row(old, "is_deleted", "deleted_datetime"));
        assertEquals("0 0", row(oldOther, "is_deleted") + " " + row(recent, "is_deleted"));

        ContentValues trashedLongAgo = new ContentValues();
        trashedLongAgo.put("is_deleted", 1);
        trashedLongAgo.put("deleted_datetime", "2000-02-01");
        resolver.update(ClipboardContentProvider.noteUri, trashedLongAgo, "_id = ?", new String[] { "" + oldOther });
        // Purging trash older than 30 days removes oldOther, flagged long ago, for good. old,
        // trashed today, stays.
        resolver.delete(ClipboardContentProvider.handleAutoremoveFromTrashUri, null, new String[] { "30" });
        assertNull(row(oldOther, "body"));
        assertEquals("old", row(old, "body"));

        // Clearing the trash removes every flagged note and leaves unflagged ones.
        resolver.delete(ClipboardContentProvider.noteClearTrashUri, null, null);
        assertNull(row(old, "body"));
        assertEquals("recent", row(recent, "body"));
    }
}
