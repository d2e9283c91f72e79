/*
 * Wraps ClipboardManager so callers set, or read as text, the first item of the primary clip. The
 * service is looked up on each call.
 */
package belvotro.clipboard.library;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes the primary clip as plain text.
 */
public class ClipboardHelper {

    private Context context;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    private ClipboardManager manager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void copyToClipboard(String label, String text) {
        manager().setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Returns the primary clip's text, or null when there is none.
     */
    public String readClipboardText() {
        ClipData clip = manager().getPrimaryClip();
        // No clip, an empty clip, or a first item without text (such as a URI-only item) all give
        // null. Only the first item is ever read.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}
