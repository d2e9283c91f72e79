package belvotro.clipboard.library.content.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.library.content.model.Model;

import java.util.List;

/**
 * @param <T> Target model class extending Model
 */
public interface Repository<T extends Model> {

    /**
     * Returns the content repository source
     *
     * @return Content URI
     */
    public Uri getContentUri();

    /**
     * Mapper. Transforms model to content values and cursor to model
     *
     * @param <E> Target model
     */
    public interface Mapper<E extends Model> {

        /**
         * The values are passed unchanged to insert and update; save chooses between them by
         * whether the id is -1.
         */
        public ContentValues toContentValues(E model);

        /**
         * Reads the row the cursor is positioned on; it must not move the cursor, since readAll
         * advances it.
         */
        public E fromCursor(Cursor cursor);
    }

    /**
     * Query to database
     *
     * @param cancellationSignal
     * @return List of Target model
     */
    public List<T> query(CancellationSignal cancellationSignal);
}
