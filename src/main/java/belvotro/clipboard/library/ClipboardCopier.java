/*
 * Static helpers that read a note by _id through ClipboardContentProvider and then copy it, share
 * it, open it for editing or move it to the trash. handleMenuItem sends a row menu id to one of
 * these. copy and shareText work on plain text with no lookup. Every lookup goes through readNote,
 * so for a missing note copy and share do nothing.
 */
package belvotro.clipboard.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import belvotro.clipboard.DetailsActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.library.view.ViewUtils;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.provider.ClipboardContentProvider;

import java.util.Date;

/**
 * Note actions of the earlier screens: copy, share, edit and trash, by text or by note _id.
 */
public class ClipboardCopier {

    /**
     * The note with this _id from ClipboardContentProvider, or null.
     */
    private static Note readNote(long id, Context context) {
        // The _id is appended to noteUri as a path segment, so _id 42 queries noteUri/42. Only the
        // first row is read, and the cursor is closed either way.
        Note note = null;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ClipboardContentProvider.noteUri, Long.toString(id)),
                NoteContract.projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                note = new NoteDao.NoteMapper().readNote(cursor);
            }
            cursor.close();
        }
        return note;
    }

    public static void copy(String text, Context context) {
        // The clip gets no label.
        new ClipboardHelper(context).copyToClipboard(null, text);
        ViewUtils.showToast(context, R.string.message_note_copied);
    }

    /**
     * Hands the text to another app through the share chooser.
     */
    public static void shareText(String text, Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.share_dialog_title)));
    }

    /**
     * Copies the title as the clip text, with the body as its label. An unknown _id gives no copy
     * and no toast.
     */
    public static void copyNote(long id, Activity activity) {
        Note note = readNote(id, activity);
        if (note != null) {
            new ClipboardHelper(activity).copyToClipboard(note.getBody(), note.getTitle());
            ViewUtils.showToast(activity, R.string.message_note_copied);
        }
    }

    /**
     * Runs the row menu item itemId (search_note_popup) on the note with this _id.
     */
    public static boolean handleMenuItem(int itemId, long id, Activity activity) {
        switch (itemId) {
            case R.id.menu_item_copy:
                copyNote(id, activity);
                return true;

            case R.id.menu_item_edit:
                Intent intent = new Intent(activity, DetailsActivity.class);
                // The editor gets the _id under BaseColumns._ID, not the note itself.
                intent.putExtra(BaseColumns._ID, id);
                activity.startActivity(intent);
                return true;

            case R.id.menu_item_share:
                Note note = readNote(id, activity);
                if (note != null) {
                    // Only the title is shared.
                    shareText(note.getTitle(), activity);
                }
                return true;

            case R.id.menu_item_delete:
                // Moves the note to the trash instead of deleting the row. The deletion time is
                // written in the storage format so it can be compared as text later. The toast
                // appears whatever number of rows the update changed.
                ContentValues values = new ContentValues();
                values.put("is_deleted", true);
                values.put("deleted_datetime", DateFormatter.formatForStorage(new Date()));
                activity.getContentResolver().update(ClipboardContentProvider.noteUri, values,
                        BaseColumns._ID + " = ?", new String[] { Long.toString(id) });
                ViewUtils.showToast(activity, R.string.delete_confirmation_note);
                return true;
        }
        // False for any other id, so the caller can handle the item itself.
        return false;
    }
}
