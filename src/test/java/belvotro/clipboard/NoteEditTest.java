package belvotro.clipboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.view.fragment.PageListFragment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
    }

    @Test
    public void fabAddsNoteToSelectedTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        Ui.idle();
        EditNoteActivity edit = openEditor(main);
        assertEquals(1, ((Spinner) edit.findViewById(R.id.note_category)).getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.note_body)).setText("Fresh text");
        ((EditText) edit.findViewById(R.id.note_title)).setText("Fresh heading");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        assertTrue(edit.isFinishing());
        Note stored = findNote("Fresh text");
        assertEquals("Fresh heading", stored.getBody());
        assertEquals(categories().get(1).getId(), stored.getCategoryId());
        assertNotNull(Ui.text(page(main, 1).getView(), "Fresh text"));
    }

    @Test
    public void editorChecksTextAndAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        EditNoteActivity edit = openEditor(main);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = openEditor(main);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        assertNotNull(((TextInputLayout) edit.findViewById(R.id.note_body_layout)).getError());
        assertFalse(edit.isFinishing());
        assertEquals(1, new NoteDao(edit).query(null).size());

        ((EditText) edit.findViewById(R.id.note_body)).setText("Kept text");
        edit.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(edit.isFinishing());
        assertEquals(categories().get(0).getId(), findNote("Kept text").getCategoryId());
    }

    @Test
    public void tapOnNoteEditsItInPlace() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("opt_default_action", "edit").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Note welcome = new NoteDao(main).query(null).get(0);
        Ui.text(page(main, 0).getView(), welcome.getTitle()).performClick();
        Ui.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        Ui.idle();
        EditText text = edit.findViewById(R.id.note_body);
        assertEquals(welcome.getTitle(), text.getText().toString());
        text.setText("Changed text");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        List<Note> notes = new NoteDao(main).query(null);
        assertEquals(1, notes.size());
        assertEquals(welcome.getId(), notes.get(0).getId());
        assertEquals("Changed text", notes.get(0).getTitle());
        assertEquals(welcome.getBody(), notes.get(0).getBody());
    }

    private static EditNoteActivity openEditor(MainActivity main) {
        main.findViewById(R.id.fab_btn).performClick();
        Ui.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        Ui.idle();
        return edit;
    }

    static PageListFragment page(MainActivity main, int index) {
        long categoryId = categories().get(index).getId();
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment fragment : section.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PageListFragment && fragment.getArguments().getLong("category_id") == categoryId) {
                return (PageListFragment) fragment;
            }
        }
        return null;
    }

    static List<Category> categories() {
        return new CategoryDao(RuntimeEnvironment.getApplication()).query(null);
    }

    static Note findNote(String text) {
        for (Note note : new NoteDao(RuntimeEnvironment.getApplication()).query(null)) {
            if (text.equals(note.getTitle())) {
                return note;
            }
        }
        return null;
    }
}
