/*
 * Category repository over the content provider, built on BaseRepository, which supplies query,
 * readAll and the resolver. This class contributes the directory URI, the projection and a mapper
 * between Category objects and rows, plus two list variants and a position update.
 * listWithFavorites prepends a synthetic Favorites entry with id -1 that matches no stored row.
 */
package belvotro.clipboard.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;

import belvotro.clipboard.R;
import belvotro.clipboard.library.database.AsyncWriteHandler;
import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.content.repository.BaseRepository;
import belvotro.clipboard.library.content.repository.Repository;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.contract.CategoryContract;

import java.util.List;

public class CategoryDao extends BaseRepository<Category> implements CategoryRepository {

    public CategoryDao(Context context) {
        super(context);
    }

    @Override
    public List<Category> listWithFavorites(CancellationSignal signal) {
        // The Favorites entry is inserted into the returned list, so query must hand back a
        // mutable list.
        List<Category> categories = query(signal);
        // Synthetic entry with id -1, so isNew() is true for it; it takes index 0 and shifts every
        // real category down by one.
        Category category = new Category();
        category.setName(context.getResources().getString(R.string.title_favorites));
        category.setId(-1);
        categories.add(0, category);

        return categories;
    }

    @Override
    public List<Category> listExcluding(CancellationSignal signal, Category exclude) {
        // The id goes in as a selection argument rather than SQL text; no sort order is passed, so
        // row order is left to the provider.
        return readAll(ContentResolverCompat.query(getResolver(), getContentUri(), getProjection(),
                "_id <> ?", new String[] { Long.toString(exclude.getId()) }, null,
                signal));
    }

    /**
     * Sends only the new position to the per-category position URI with the id appended; a new
     * write handler is built for each call.
     */
    public void updatePosition(Category category, int newPosition) {
        AsyncWriteHandler handler = new AsyncWriteHandler(context.getContentResolver());
        ContentValues values = new ContentValues();
        values.put("position", newPosition);
        handler.update(Uri.withAppendedPath(CategoryContract.categoryPositionUri,
                Long.toString(category.getId())),
                values, null, null);
    }

    @Override
    public Uri getContentUri() {
        return CategoryContract.categoryDirectoryUri;
    }

    @Override
    public String[] getProjection() {
        return CategoryContract.projection;
    }

    @Override
    public Repository.Mapper<Category> getMapper() {
        // A new mapper on each call; it holds no state.
        return new CategoryMapper();
    }

    /**
     * Implements the raw Mapper type, so toContentValues and fromCursor take and return plain
     * Model and cast; passing anything but a Category throws ClassCastException.
     */
    public static class CategoryMapper implements Repository.Mapper {
        @Override
        public ContentValues toContentValues(Model model) {
            return toValues((Category) model);
        }

        /**
         * id and count are not written: id is the row key and count comes only from queries.
         */
        public ContentValues toValues(Category category) {
            ContentValues values = new ContentValues();
            values.put("name", category.getName());
            values.put("position", category.getPosition());
            values.put("is_default", category.isDefault() ? 1 : 0);
            return values;
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            return readCategory(cursor);
        }

        public Category readCategory(Cursor cursor) {
            Category category = new Category();
            category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
            // Only a stored value of exactly 1 counts as default; any other value reads as false.
            category.setIsDefault(false);
            if (cursor.getInt(cursor.getColumnIndex("is_default")) == 1) {
                category.setIsDefault(true);
            }
            // count is read like the other columns, so the projection must include it.
            category.setCount(cursor.getInt(cursor.getColumnIndex("count")));
            return category;
        }

    }
}
