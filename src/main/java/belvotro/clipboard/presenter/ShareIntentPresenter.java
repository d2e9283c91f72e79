/*
 * Builds a note from an incoming intent, trying sources in a fixed order, and falls back to the
 * text on the clipboard. A note is shown only if some source produced one; otherwise the view is
 * left as it is.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import belvotro.clipboard.contract.ItemDetailContract;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Note;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * Presenter that builds a note from a new intent, or from the clipboard, and shows it to a user.
 */
public class ShareIntentPresenter extends BasePresenter<ItemDetailContract.Contract>
        implements ItemDetailContract.Presenter {

    public ShareIntentPresenter(ItemDetailContract.Contract view, Context context) {
        super(view, context);
    }

    /**
     * Each line gets a trailing "\n", including the last, so "a\r\nb" becomes "a\nb\n". A null
     * stream from the resolver gives an empty string.
     */
    private String readText(Uri data) throws IOException {
        StringBuilder content = new StringBuilder();
        try (InputStream stream = getContext().getContentResolver().openInputStream(data)) {
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
                stream.close();
                reader.close();
            }
        }
        return content.toString();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Note entity = null;
        if (intent != null) {
            // Non-empty shared text comes first. An empty EXTRA_TEXT falls through to the later
            // sources.
            if (intent.hasExtra(Intent.EXTRA_TEXT) && !TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                entity = new Note();
                entity.setTitle(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (intent.hasExtra("string_data")) {
                entity = new Note();
                entity.setTitle(intent.getStringExtra("string_data"));
            } else if (intent.hasExtra("note_data")) {
                Serializable noteData = intent.getSerializableExtra("note_data");
                // A "note_data" value that is not a Note leaves entity null, which leads to the
                // clipboard fallback.
                if (noteData instanceof Note) {
                    entity = (Note) noteData;
                }
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    intent.hasExtra(Intent.EXTRA_PROCESS_TEXT)) {
                entity = new Note();
                entity.setTitle(intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString());
            } else if (intent.getData() != null) {
                Uri data = intent.getData();
                Note fileNote = new Note();
                try {
                    fileNote.setTitle(readText(data));
                    entity = fileNote;
                } catch (IOException ignored) {
                }
            }
        }

        if (entity == null) {
            ClipboardHelper helper = new ClipboardHelper(getContext());
            String txt = helper.readClipboardText();
            // An empty or missing clipboard text leaves entity null, and nothing is shown.
            if (!TextUtils.isEmpty(txt)) {
                entity = new Note();
                entity.setTitle(txt);
            }
        }

        if (entity != null) {
            getView().showItem(entity);
        }
    }
}
