package belvotro.clipboard.library.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class AsyncWriteHandler extends AsyncQueryHandler {

    public AsyncWriteHandler(ContentResolver cr) {
        super(cr);
    }

    public void update(Uri uri, ContentValues values, String s, String[] strings) {
        // Token -1 and a null cookie, with no completion callbacks overridden, so the write's
        // result is never reported.
        super.startUpdate(-1, null, uri, values, s, strings);
    }

    public void delete(Uri uri, String s, String[] strings) {
        super.startDelete(-1, null, uri, s, strings);
    }
}
