/*
 * Cursor adapter that shows each row's body text and stores the row's _id as the tag of its menu
 * button. One shared click listener reads that tag and passes the button and the _id to the
 * ItemMenuCallback.
 */
package belvotro.clipboard.library.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belvotro.clipboard.R;

/**
 * Rows of found notes: the note's text and a button that opens the row menu.
 */
public class SearchResultAdapter extends CursorAdapter implements View.OnClickListener {

    private ItemMenuCallback itemMenuCallback;

    public SearchResultAdapter(Context context) {
        // Starts with no cursor and no flags, so no rows show until a cursor is swapped in, and
        // nothing requeries by itself.
        super(context, null, 0);
    }

    public void setItemMenuCallback(ItemMenuCallback callback) {
        this.itemMenuCallback = callback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
        // The listener is set once per created view; the row's _id comes from the tag that
        // bindView sets.
        view.findViewById(R.id.search_result_menu).setOnClickListener(this);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.search_result_text)).setText(cursor.getString(cursor.getColumnIndex("body")));
        // The tag is set again on every bind because recycled views move between rows. The Long
        // cast in onClick relies on this tag.
        view.findViewById(R.id.search_result_menu).setTag(cursor.getLong(cursor.getColumnIndex("_id")));
    }

    @Override
    public void onClick(View v) {
        // Without a callback, clicks are ignored.
        if (itemMenuCallback != null) {
            itemMenuCallback.showItemMenu(v, (Long) v.getTag());
        }
    }
}
