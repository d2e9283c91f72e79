/*
 * Lets a list adapter ask its owner to show the menu for one row.
 */
package belvotro.clipboard.library.adapter;

import android.view.View;

/**
 * Opens the menu of one row, anchored on v, for the row with the given _id.
 */
public interface ItemMenuCallback {

    void showItemMenu(View v, long id);
}
