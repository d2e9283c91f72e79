/*
 * Finds the default category by querying the category provider for is_default = 1.
 */
package belvotro.clipboard.model;

import android.content.Context;
import android.database.Cursor;

import belvotro.clipboard.model.provider.ClipboardContentProvider;

public class CategoryHelper {

    /**
     * The _id of the default category, or 0 when no category is default.
     */
    public static long getDefaultCategoryId(Context context) {
        Cursor cursor = context.getContentResolver().query(ClipboardContentProvider.categoryUri,
                new String[] { "_id" }, "is_default = 1", null, null);
        long categoryId = 0;
        if (cursor != null) {
            // When several rows are default, the first one returned wins. A missing cursor or no
            // match leaves 0.
            if (cursor.moveToFirst()) {
                categoryId = cursor.getLong(0);
            }
            cursor.close();
        }
        return categoryId;
    }
}
