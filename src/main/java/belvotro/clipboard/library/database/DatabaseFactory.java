/*
 * Lazily builds one process-wide database helper; the method is synchronized so that concurrent
 * first calls share a single instance.
 */
package belvotro.clipboard.library.database;

import android.content.Context;

public class DatabaseFactory {

    private static DatabaseAccess instance;

    public synchronized static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            // The application context is held rather than the caller's, so the singleton does not
            // keep a short-lived context alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }
}
