/*
 * Opens ViewNoteActivity for the starting note and checks four things. The screen shows the note's
 * title, body and category name, ticking favourite is written to NoteDao, and the copy menu puts
 * the text on the clipboard. The floating button brings up the note actions dialog.
 */
package belvotro.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.view.dialog.NoteActionsDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
    }

    @Test
    public void viewShowsNoteStoresFavoriteCopiesAndOpensActions() {
        Note note = new NoteDao(RuntimeEnvironment.getApplication()).query(null).get(0);
        // The screen takes the whole note as a serializable extra under note_entity, the same key
        // the list screen uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class).putExtra("note_entity", note);
        ViewNoteActivity activity = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        Ui.idle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(Ui.text(root, note.getTitle()));
        assertNotNull(Ui.text(root, note.getBody()));
        // The starting note sits in the default category, so that category's name appears.
        assertNotNull(Ui.text(root, activity.getString(R.string.default_category_name)));

        CheckBox favorite = root.findViewById(R.id.favorite_checkbox);
        assertFalse(favorite.isChecked());
        favorite.performClick();
        Ui.idle();
        // The click is stored at once, as reading it back through a new NoteDao shows.
        assertTrue(new NoteDao(activity).findById(note.getId()).isFavorite());

        shadowOf(activity).clickMenuItem(R.id.menu_item_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(note.getTitle(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.fab_btn).performClick();
        Ui.idle();
        // The actions dialog is added under the tag note_action_dialog to the fragment manager
        // that holds view_fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view_fragment).getFragmentManager()
                .findFragmentByTag("note_action_dialog") instanceof NoteActionsDialog);
        assertNotNull(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.action_share)));
    }
}
