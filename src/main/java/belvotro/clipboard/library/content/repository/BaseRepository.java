package belvotro.clipboard.library.content.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.library.database.AsyncWriteHandler;
import belvotro.clipboard.library.content.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> Target model
 */
public abstract class BaseRepository<T extends Model> implements Repository<T> {

    /**
     * Mapper instance
     *
     * @return An instance of mapper for current model T
     */
    public abstract Mapper<T> getMapper();

    /**
     * Projection
     *
     * @return The projection for query
     */
    public abstract String[] getProjection();

    @Override
    public abstract Uri getContentUri();

    /**
     * Sort order
     *
     * @return The sort order, may be overridden in child classes, default null
     */
    public String getSortOrder() {
        return null;
    }

    /**
     * Base Context
     */
    protected Context context;

    /**
     * Create instance
     *
     * @param context Base context
     */
    public BaseRepository(Context context) {
        this.context = context;
    }

    /* Query */

    @Override
    public List<T> query(CancellationSignal signal) {
        // readAll always closes the cursor, including when it is empty.
        return readAll(queryCursor(signal));
    }

    /**
     * Query with a cancellation signal
     *
     * @param signal
     * @return Database cursor
     */
    public Cursor queryCursor(CancellationSignal signal) {
        // No selection, arguments or sort order, so every row the provider exposes at the URI is
        // returned. A cancelled signal makes the query throw OperationCanceledException.
        return ContentResolverCompat.query(
                getResolver(),
                getContentUri(),
                getProjection(),
                null,
                null,
                null,
                signal
        );
    }

    /**
     * Find Model by id
     *
     * @param id Id to find
     * @return Target model
     */
    public T findById(long id) {
        T model = null;
        // The URI is built the same way as getItemUri: the content URI plus the id as the last
        // segment.
        Cursor cursor = getResolver().query(
                Uri.withAppendedPath(getContentUri(), Long.toString(id)),
                getProjection(),
                null,
                new String[0],
                null
        );
        // Returns null when the provider gives no cursor or no row; only the first row is mapped.
        if (cursor != null && cursor.moveToFirst()) {
            model = this.getMapper().fromCursor(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return model;
    }

    /**
     * Collect results
     *
     * @param cursor Database cursor
     * @return List of models
     */
    public List<T> readAll(Cursor cursor) {
        List<T> entries = new ArrayList<T>();
        // moveToFirst fails on an empty cursor, so the result is an empty list, not null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                entries.add(this.getMapper().fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            // The passed cursor is closed here, so callers must not use it afterwards.
            cursor.close();
        }
        return entries;
    }

    /* Saving */

    /**
     * Save item
     *
     * @param item
     * @return Saved item
     */
    public T save (T item) {
        return save(item, false);
    }

    /**
     * Save item; new items are inserted, existing ones are updated
     * (asynchronously if asyncUpdate is set)
     *
     * @param item
     * @param asyncUpdate
     * @return Saved item
     */
    public T save(T item, boolean asyncUpdate) {
        ContentValues values = getMapper().toContentValues(item);
        // An id of -1 marks an unsaved item; it is inserted and takes the id parsed from the
        // returned URI, e.g. ".../42" gives 42.
        if (item.getId() == -1) {
            Uri itemUri = insert(values);
            item.setId(ContentUris.parseId(itemUri));
        } else {
            // Any other id is updated in place; with asyncUpdate the item is returned before the
            // write completes.
            update(item.getId(), values, asyncUpdate);
        }
        return item;
    }

    /**
     * Save list of items
     *
     * @param items
     * @return Saved items
     */
    public List<T> saveAll(final List<T> items, boolean updateAsync) {
        // Items are saved one by one with no transaction; if one fails, earlier items stay saved
        // and keep their new ids.
        for (T item : items) {
            save(item, updateAsync);
        }
        return items;
    }

    /**
     * Resolve item URI
     *
     * @param itemId
     * @return Item URI
     */
    protected Uri getItemUri(long itemId) {
        return Uri.withAppendedPath(getContentUri(), Long.toString(itemId));
    }

    /**
     * Insert into database
     *
     * @param values
     * @return insert result
     */
    public Uri insert(ContentValues values) {
        return getResolver().insert(
                getContentUri(),
                values
        );
    }

    /**
     * Update an item; returns -1 when the update runs asynchronously
     *
     * @param id
     * @param values
     * @return update result
     */
    public int update(long id, ContentValues values, boolean updateAsync) {
        ContentResolver resolver = getResolver();
        if (updateAsync) {
            new AsyncWriteHandler(resolver).update(
                    getItemUri(id),
                    values,
                    null,
                    null
            );
            // -1 is not a row count: the write is queued and its outcome is never reported.
            return -1;
        }

        return resolver.update(
                getItemUri(id),
                values,
                null,
                null
        );
    }

    /**
     * Delete a content item; returns -1 when the delete runs asynchronously
     * @param id
     * @param deleteAsync
     * @return delete result
     */
    public int delete(long id, boolean deleteAsync) {
        ContentResolver resolver = getResolver();
        if (deleteAsync) {
            new AsyncWriteHandler(resolver).delete(
                    getItemUri(id),
                    null,
                    null
            );
            // -1 is not a row count: the delete is queued and its outcome is never reported.
            return -1;
        }

        return resolver.delete(
                getItemUri(id),
                null,
                null
        );
    }

    /**
     * Delete list of items
     * @param items
     * @param deleteAsync
     */
    public void deleteAll(final List<T> items, boolean deleteAsync) {
        for (T item : items) {
            // Per-item results are discarded; async deletes each yield false.
            delete(item, deleteAsync);
        }
    }

    /**
     * Delete a item
     *
     * @param item
     * @return delete result
     */
    public boolean delete(T item) {
        return delete(item, false);
    }

    /**
     * Delete a item
     *
     * @param item
     * @param deleteAsync
     * @return delete result
     */
    public boolean delete(T item, boolean deleteAsync) {
        // Async deletes return -1, so this is false for them even when the row is later removed.
        return delete(item.getId(), deleteAsync) > 0;
    }

    /**
     * Resolve content resolver
     *
     * @return Content resolver
     */
    protected ContentResolver getResolver() {
        // The resolver is fetched from the context on each call.
        return this.context.getContentResolver();
    }

}
