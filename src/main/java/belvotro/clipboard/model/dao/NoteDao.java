/*
 * Note repository over the content provider, built on BaseRepository. Read methods build selection
 * strings and run cancellable queries through ContentResolverCompat, then hand the cursor to
 * readAll, which maps rows and flags the note matching the clipboard text as current. Writes go
 * through a new AsyncWriteHandler per call, and bulk updates inline note ids into IN clauses split
 * into batches. Most lists share getSortOrder(), read from user preferences and limited to three
 * known orders.
 */
package belvotro.clipboard.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;

import belvotro.clipboard.R;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.database.AsyncWriteHandler;
import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.content.repository.BaseRepository;
import belvotro.clipboard.library.content.repository.Repository;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NoteDao extends BaseRepository<Note> implements NoteRepository {

    public NoteDao(Context context) {
        super(context);
    }

    /**
     * Ids go into the SQL text, not into arguments: notes with ids 3 and 7 give "_id IN (3, 7)".
     * Both callers check for an empty list before calling.
     */
    private String buildIdSelection(List<Note> notes) {
        List<String> ids = new ArrayList<String>();
        for (Note item : notes) {
            ids.add(Long.toString(item.getId()));
        }
        return "_id IN (" + TextUtils.join(", ", ids) + ")";
    }

    // Applies the values to the given notes in batches of 9999
    private void updateBatches(final List<Note> selectedNotes, ContentValues values) {
        if (selectedNotes.size() > 0) {
            // Example: 20000 notes give offsets 0, 9999 and 19998, so three updates of 9999, 9999
            // and 2 rows, all with the same values.
            AsyncWriteHandler handler = new AsyncWriteHandler(context.getContentResolver());
            final int batchSize = 9999;
            int offset = 0;
            while (offset < selectedNotes.size()) {
                // subList is a view of the caller's list, so that list must not change
                // structurally while this loop runs.
                List<Note> sub = selectedNotes.subList(offset, Math.min(offset + batchSize, selectedNotes.size()));
                if (sub.size() > 0) {
                    // The ids are inline in the selection, so the argument array is empty.
                    handler.update(NoteContract.noteDirectoryUri, values, buildIdSelection(sub), new String[0]);
                }
                offset += batchSize;
            }
        }
    }

    @Override
    public List<Note> listInCategory(long categoryId, CancellationSignal signal) {
        String categorySelection = "";
        // categoryId is a long, so concatenation only ever adds a number to the SQL.
        categorySelection += " AND category_id = " + Long.toString(categoryId);
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                "is_deleted = 0" + categorySelection,
                null, getSortOrder(), signal));
    }

    @Override
    public List<Note> readAll(Cursor cursor) {
        // Rows are mapped in the base class; this pass only marks notes whose title equals the
        // current clipboard text, compared exactly and case-sensitively.
        List<Note> list = super.readAll(cursor);
        String currentText = new ClipboardHelper(context).readClipboardText();
        // With nothing on the clipboard, no note is marked current.
        if (!TextUtils.isEmpty(currentText)) {
            for (Note note: list) {
                if (note.getTitle().equals(currentText)) {
                    note.setCurrent(true);
                }
            }
        }
        return list;
    }

    @Override
    public List<Note> listFavorites(CancellationSignal signal) {
        StringBuilder selection = new StringBuilder();
        selection.append("is_deleted = 0");
        selection.append(" AND is_favorite = 1");
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                selection.toString(), null, getSortOrder(), signal));
    }

    @Override
    public List<Note> searchNotes(String filter, CancellationSignal signal) {
        StringBuilder selection = new StringBuilder();
        selection.append("is_deleted = 0");

        ArrayList<String> columns = new ArrayList<String>();
        columns.add("search_index");
        columns.add("body");

        // Example: "Foo  bar" splits into Foo and bar and becomes "%foo%bar%", matching text that
        // contains foo with bar somewhere after it.
        String[] tokens = filter.split("\\s+");
        StringBuilder fuzzyFilter = new StringBuilder("%");
        for (String token : tokens) {
            fuzzyFilter.append(token.toLowerCase() + "%");
        }

        selection.append(" AND (");
        // Every column but the first is preceded by OR, giving "is_deleted = 0 AND (search_index
        // LIKE ? OR body LIKE ?)".
        for (String column : columns) {
            if (columns.indexOf(column) > 0) {
                selection.append(" OR ");
            }
            selection.append(column + " LIKE ?");
        }
        selection.append(")");

        // An empty filter would give the pattern "%%" and match every note; appending AND 0 makes
        // the query return no rows instead.
        if (TextUtils.isEmpty(filter)) {
            selection.append(" AND 0");
        }

        String[] replacements = new String[columns.size()];
        // Each placeholder receives the same pattern.
        Arrays.fill(replacements, fuzzyFilter.toString());
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                selection.toString(), replacements, getSortOrder(), signal));
    }

    public List<Note> listByIds(List<Note> notes, CancellationSignal signal) {
        // An empty input skips the query and returns the caller's own list object rather than a
        // new one.
        if (notes.size() == 0) {
            return notes;
        }
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                buildIdSelection(notes), null, getSortOrder(), signal));
    }

    /**
     * Writes the note's category together with the new position to the per-note position URI, so
     * both change in one update.
     */
    public void updatePosition(Note item, int newPosition) {
        AsyncWriteHandler handler = new AsyncWriteHandler(context.getContentResolver());
        ContentValues values = new ContentValues();
        values.put("position", newPosition);
        values.put("category_id", item.getCategoryId());
        handler.update(Uri.withAppendedPath(NoteContract.notePositionUri, Long.toString(item.getId())),
                values, null, null);
    }

    public void moveToCategory(List<Note> selectedNotes, Category category) {
        ContentValues values = new ContentValues();
        values.put("category_id", category.getId());
        updateBatches(selectedNotes, values);
    }

    // Sort order from the preferences; unknown values fall back to the position order
    @Override
    public String getSortOrder() {
        // The key comes from a string resource; with no stored preference the order is position
        // ascending.
        String order = new Preferences(context).getString(R.string.opt_notes_order, "position ASC");
        // The value is pasted into ORDER BY, so only these three strings are let through; anything
        // else becomes "position ASC".
        switch (order) {
            case "created_datetime ASC":
            case "created_datetime DESC":
            case "position ASC":
                break;
            default:
                order = "position ASC";
                break;
        }
        return order;
    }

    @Override
    public List<Note> listDeleted(CancellationSignal signal) {
        StringBuilder selection = new StringBuilder();
        selection.append("is_deleted = 1");
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                selection.toString(), null, getSortOrder(), signal));
    }

    public void setDeleted(List<Note> selectedNotes, boolean isDeleted) {
        ContentValues values = new ContentValues();
        values.put("is_deleted", isDeleted ? 1 : 0);
        // The timestamp is written on restore as well as on delete, so after a restore it holds
        // the restore time.
        values.put("deleted_datetime", DateFormatter.formatForStorage(new Date()));
        updateBatches(selectedNotes, values);
    }

    @Override
    public List<Note> listRecent(CancellationSignal signal) {
        StringBuilder selection = new StringBuilder();
        // != 1 rather than = 0, so a row with any other non-null is_deleted value counts as not
        // deleted.
        selection.append("is_deleted != 1");
        return readAll(ContentResolverCompat.query(context.getContentResolver(), getContentUri(), getProjection(),
                selection.toString(), null, "created_datetime DESC LIMIT 50",
                signal));
    }

    @Override
    public Uri getContentUri() {
        return NoteContract.noteDirectoryUri;
    }

    @Override
    public String[] getProjection() {
        return NoteContract.projection;
    }

    @Override
    public Repository.Mapper<Note> getMapper() {
        return new NoteMapper();
    }

    /**
     * Implements the raw Mapper type, so it casts to Note; any other Model throws
     * ClassCastException.
     */
    public static class NoteMapper implements Repository.Mapper {
        @Override
        public ContentValues toContentValues(Model model) {
            return toValues((Note) model);
        }

        public ContentValues toValues(Note note) {
            ContentValues values = new ContentValues();
            // Column names are crossed: the note's body goes to the title column and its title to
            // the body column. readNote crosses them back, so a note round-trips unchanged, and
            // the body column that findByBody queries holds the note's title.
            values.put("title", note.getBody());
            values.put("body", note.getTitle());
            values.put("position", note.getPosition());
            values.put("created_datetime", note.getCreatedDatetime());
            values.put("deleted_datetime", note.getDeletedDatetime());
            values.put("category_id", note.getCategoryId());
            // Booleans are put as they are; readNote reads them back as true only when the stored
            // integer is 1.
            values.put("is_deleted", note.isDeleted());
            values.put("search_index", note.getSearchIndex());
            values.put("is_favorite", note.isFavorite());
            return values;
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            return readNote(cursor);
        }

        public Note readNote(Cursor cursor) {
            Note note = new Note();
            note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            note.setTitle(cursor.getString(cursor.getColumnIndex("body")));
            note.setBody(cursor.getString(cursor.getColumnIndex("title")));
            note.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            note.setCreatedDatetime(cursor.getString(cursor.getColumnIndex("created_datetime")));
            note.setDeletedDatetime(cursor.getString(cursor.getColumnIndex("deleted_datetime")));
            note.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
            note.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")) == 1);
            note.setSearchIndex(cursor.getString(cursor.getColumnIndex("search_index")));
            note.setIsFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1);
            return note;
        }

    }

    public void emptyTrash() {
        AsyncWriteHandler cleaner = new AsyncWriteHandler(context.getContentResolver());
        // The URI alone chooses what is deleted; no selection is passed, so the provider decides
        // which rows go.
        cleaner.delete(NoteContract.cleanTrashUri,
                null, new String[0]);
    }

    public void clearAll() {
        AsyncWriteHandler cleaner = new AsyncWriteHandler(context.getContentResolver());
        // Same pattern with a different URI; which rows are removed depends on how the provider
        // handles cleanCategoryUri.
        cleaner.delete(NoteContract.cleanCategoryUri, null, new String[0]);
    }

    public Note findByBody(String body) {
        String selection = "body = ?";
        String[] arguments = new String[] { body };
        // Plain resolver query on the calling thread, with no cancellation signal or sort order,
        // and it skips readAll, so the result is never flagged current.
        Cursor cursor = getResolver().query(getContentUri(), getProjection(), selection, arguments, null);
        // Only the first matching row is mapped; the cursor is closed on both the found and the
        // not-found paths, and null comes back when nothing matches or no cursor is returned.
        if (cursor != null && cursor.moveToFirst()) {
            Note model = getMapper().fromCursor(cursor);
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return model;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }
}
