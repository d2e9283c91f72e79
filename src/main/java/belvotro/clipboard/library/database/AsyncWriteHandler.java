/*
 * Wraps the platform's asynchronous query handler so callers can start an update or delete off the
 * calling thread without supplying a token or cookie.
 */
package belvotro.clipboard.library.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class AsyncWriteHandler extends AsyncQueryHandler {

    public AsyncWriteHandler(ContentResolver cr) {
        super(cr);
    }

    public void update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Token -1 and a null cookie are used because this class overrides no completion callback
        // and reads no result.
        super.startUpdate(-1, null, uri, values, selection, selectionArgs);
    }

    public void delete(Uri uri, String selection, String[] selectionArgs) {
        super.startDelete(-1, null, uri, selection, selectionArgs);
    }
}
