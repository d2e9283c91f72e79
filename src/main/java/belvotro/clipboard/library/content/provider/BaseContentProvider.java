/*
 * Base for content providers that fetch the shared database access object when the provider is
 * created.
 */
package belvotro.clipboard.library.content.provider;

import android.content.ContentProvider;

import belvotro.clipboard.library.database.DatabaseAccess;
import belvotro.clipboard.library.database.DatabaseFactory;

public abstract class BaseContentProvider extends ContentProvider {

    protected DatabaseAccess database;

    @Override
    public boolean onCreate() {
        // Any exception while getting the database is caught, and returning false reports that the
        // provider failed to load.
        try {
            database = DatabaseFactory.getInstance(getContext());
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}
