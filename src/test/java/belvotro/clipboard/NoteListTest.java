/*
 * Drives the main note list and the note editor through Robolectric, checking both what the
 * screens show and what NoteDao and CategoryDao hold afterwards. Each test builds MainActivity and
 * calls Ui.idle after every action so that posted work lands. Robolectric only records started
 * activities, so each EditNoteActivity is built by hand from the intent MainActivity recorded.
 * Helpers find a category's PageListFragment, climb from a text to its row, fire the row popup or
 * the action mode menu, and fake a long press by advancing the main looper. A note's title holds
 * its main text and its body holds the optional heading, as the note helper and the editor checks
 * show.
 */
package belvotro.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.view.fragment.PageListFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoteListTest.PrintedPage.class)
public class NoteListTest {

    /**
     * Shadow that keeps the last HTML handed to any WebView, so the page built by the print action
     * can be checked. The class-level Config installs it for every test.
     */
    @Implements(WebView.class)
    public static class PrintedPage extends ShadowWebView {
        /**
         * Static, so it outlives the WebView. setUp clears it before each test so a page from an
         * earlier test cannot satisfy a later check.
         */
        static String data;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String html, String mimeType, String encoding, String historyUrl) {
            // Calls through first so the shadow still keeps its own record of the load.
            super.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
            data = html;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The tests rely on the state left here: exactly one starting note and at least two
        // categories.
        Ui.freshDatabase();
        PrintedPage.data = null;
    }

    @Test
    public void fabAddsNoteToSelectedTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first load finish before the page switch.
        Ui.idle();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Lets the page switch settle so the floating button uses tab 1's category.
        Ui.idle();
        EditNoteActivity edit = openEditor(main);
        // The editor opens with the current tab's category already picked in the spinner.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.note_category)).getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.note_body)).setText("Fresh text");
        ((EditText) edit.findViewById(R.id.note_title)).setText("Fresh heading");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        assertTrue(edit.isFinishing());
        // findNote matches on the title, so the text typed into note_body identifies the stored
        // note, while note_title's text lands in the body.
        Note stored = findNote("Fresh text");
        assertEquals("Fresh heading", stored.getBody());
        assertEquals(categories().get(1).getId(), stored.getCategoryId());
        // The new row must appear on tab 1's page without restarting the activity.
        assertNotNull(Ui.text(page(main, 1).getView(), "Fresh text"));
    }

    @Test
    public void editorChecksTextAndAsksBeforeLeaving() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        EditNoteActivity edit = openEditor(main);
        // Pressing back on an untouched new note closes it at once, with no confirmation dialog.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = openEditor(main);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        // Saving with empty text puts an error on the text field instead of closing, and the count
        // of 1 shows that only the starting note is stored.
        assertNotNull(((TextInputLayout) edit.findViewById(R.id.note_body_layout)).getError());
        assertFalse(edit.isFinishing());
        assertEquals(1, new NoteDao(edit).query(null).size());

        Spinner category = edit.findViewById(R.id.note_category);
        // On the first tab a new note defaults to the category at position 0.
        assertEquals(0, category.getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.note_body)).setText("Kept text");
        category.setSelection(1);
        Ui.idle();
        edit.onBackPressed();
        // Pressing back after edits raises a dialog, and its positive button saves with the
        // category picked in the spinner.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(edit.isFinishing());
        assertEquals(categories().get(1).getId(), findNote("Kept text").getCategoryId());
    }

    @Test
    public void tapOnNoteEditsItInPlace() {
        // With the default action set to edit, tapping a row opens the editor instead of copying.
        // commit is used rather than apply so the value is written before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("opt_default_action", "edit").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Note welcome = new NoteDao(main).query(null).get(0);
        row(main, 0, welcome.getTitle()).performClick();
        Ui.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        Ui.idle();
        EditText text = edit.findViewById(R.id.note_body);
        // The editor's text field shows the note's title, since the title holds the main text.
        assertEquals(welcome.getTitle(), text.getText().toString());
        text.setText("Changed text");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.idle();
        List<Note> notes = new NoteDao(main).query(null);
        // One note with the same id afterwards means the save updated the row in place, and the
        // heading kept in body is left as it was.
        assertEquals(1, notes.size());
        assertEquals(welcome.getId(), notes.get(0).getId());
        assertEquals("Changed text", notes.get(0).getTitle());
        assertEquals(welcome.getBody(), notes.get(0).getBody());
    }

    @Test
    public void rowMenuCopiesSharesViewsAndDeletesWithUndo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        Note welcome = new NoteDao(main).query(null).get(0);
        // Each menu action is fired through rowMenu on the starting note's row on the first tab.
        rowMenu(main, welcome, R.id.menu_item_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(welcome.getTitle(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.message_note_copied), ShadowToast.getTextOfLatestToast());

        rowMenu(main, welcome, R.id.menu_item_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share starts a chooser whose inner intent carries the note text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(welcome.getTitle(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        rowMenu(main, welcome, R.id.menu_item_view);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewNoteActivity.class.getName(), view.getComponent().getClassName());
        // The view screen receives the whole note as a serializable extra under note_entity.
        assertEquals(welcome.getId(), ((Note) view.getSerializableExtra("note_entity")).getId());

        rowMenu(main, welcome, R.id.menu_item_edit);
        assertEquals(EditNoteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        rowMenu(main, welcome, R.id.menu_item_delete);
        // Delete only flags the note, so it can still be found by id, while its row leaves the
        // list.
        assertTrue(new NoteDao(main).findById(welcome.getId()).isDeleted());
        assertNull(Ui.text(page(main, 0).getView(), welcome.getTitle()));
        // The undo action is found by its label anywhere in the window, and clicking it clears the
        // flag again.
        Ui.text(main.getWindow().getDecorView(), main.getString(R.string.action_undo)).performClick();
        Ui.idle();
        assertFalse(new NoteDao(main).findById(welcome.getId()).isDeleted());
        assertNotNull(Ui.text(page(main, 0).getView(), welcome.getTitle()));

        // Other text is put on the clipboard first so the check below proves that the tap copied.
        // With the default action preference unset, a tap copies the note text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "other"));
        row(main, 0, welcome.getTitle()).performClick();
        Ui.idle();
        assertEquals(welcome.getTitle(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rowMenu(main, welcome, R.id.menu_item_copy_and_close);
        // Copy and close finishes MainActivity itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void longPressSelectsAndActionModeActsOnSelection() {
        MainActivity main = startWithNotes();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press starts selection and does not copy, so the clipboard stays empty.
        longPress(row(main, 0, "Second text"));
        assertNull(clipboard.getPrimaryClip());
        assertTrue(((CheckBox) row(main, 0, "Second text").findViewById(R.id.multiple_select)).isChecked());
        assertFalse(((CheckBox) row(main, 0, "Third text").findViewById(R.id.multiple_select)).isChecked());
        // The action mode bar shows the number of selected notes.
        assertNotNull(Ui.text(actionBar(main), "1"));

        actionItem(main, R.id.action_select_all);
        assertNotNull(Ui.text(actionBar(main), "3"));
        actionItem(main, R.id.action_add_to_favorite);
        // Favourite applies to all three selected notes.
        for (Note note : new NoteDao(main).query(null)) {
            assertTrue(note.isFavorite());
        }
        actionItem(main, R.id.action_share_notes);
        String shared = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Shared text puts a heading line before the text when the note has one, and ends each
        // note with a newline.
        assertTrue(shared.contains("Third heading\nThird text\n") && shared.contains("Second text\n"));
        actionItem(main, R.id.action_print_notes);
        // The printed page is read from PrintedPage, which caught the HTML loaded into the print
        // WebView.
        assertTrue(PrintedPage.data.contains("Third text") && PrintedPage.data.contains("Third heading"));

        actionBar(main).findViewById(R.id.action_mode_close_button).performClick();
        Ui.idle();
        // Closing the action mode removes its bar and takes the selection checkboxes off the page.
        assertTrue(Ui.find(main.getWindow().getDecorView(), ActionBarContextView.class).isEmpty());
        assertTrue(Ui.find(page(main, 0).getView(), CheckBox.class).isEmpty());
    }

    @Test
    public void selectionMovesAndDeletesWithUndo() {
        MainActivity main = startWithNotes();
        longPress(row(main, 0, "Second text"));
        // The second long press adds to the selection rather than replacing it.
        longPress(row(main, 0, "Third text"));
        actionItem(main, R.id.action_change_category);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the chooser list is the second category, matching categories().get(1) below.
        shadowOf((ListView) chooser.findViewById(R.id.list)).performItemClick(1);
        Ui.idle();
        long second = categories().get(1).getId();
        assertEquals(second, findNote("Second text").getCategoryId());
        assertEquals(second, findNote("Third text").getCategoryId());
        // The moved notes show up on the second tab's page.
        assertNotNull(Ui.text(page(main, 1).getView(), "Third text"));
        Ui.text(main.getWindow().getDecorView(), main.getString(R.string.action_undo)).performClick();
        Ui.idle();
        assertEquals(categories().get(0).getId(), findNote("Third text").getCategoryId());
        assertNotNull(Ui.text(page(main, 0).getView(), "Third text"));
        // After undo the notes are back in the first category, and the selection of two is still
        // active.
        assertNotNull(Ui.text(actionBar(main), "2"));

        actionItem(main, R.id.action_delete_notes);
        // Delete acts on both selected notes at once, and the undo below clears both flags.
        assertTrue(findNote("Second text").isDeleted() && findNote("Third text").isDeleted());
        assertNull(Ui.text(page(main, 0).getView(), "Third text"));
        Ui.text(main.getWindow().getDecorView(), main.getString(R.string.action_undo)).performClick();
        Ui.idle();
        assertFalse(findNote("Second text").isDeleted() || findNote("Third text").isDeleted());
        assertNotNull(Ui.text(page(main, 0).getView(), "Third text"));
    }

    @Test
    public void mergeJoinsSelectedNotesIntoOne() {
        MainActivity main = startWithNotes();
        longPress(row(main, 0, "Second text"));
        longPress(row(main, 0, "Third text"));
        actionItem(main, R.id.action_merge_notes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.merge_separator)).setText("--");
        ((CheckBox) dialog.findViewById(R.id.merge_delete_sources)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.merge_category)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // The merged text follows list order, Third before Second. Each part is an optional
        // heading line, then the text line, then the separator on its own line, including after
        // the last part.
        Note merged = findNote("Third heading\nThird text\n--\nSecond text\n--\n");
        assertNotNull(merged);
        assertEquals(categories().get(1).getId(), merged.getCategoryId());
        // With delete sources checked, both originals are flagged deleted.
        assertTrue(findNote("Second text").isDeleted() && findNote("Third text").isDeleted());
        assertFalse(new NoteDao(main).findById(1).isDeleted());
    }

    @Test
    public void dragHandleReordersAndOrderSurvivesReload() throws Exception {
        MainActivity main = startWithNotes();
        RecyclerView list = page(main, 0).getView().findViewById(R.id.list);
        // New notes go on top, so the list shows the newest first and the starting note last.
        assertEquals(Arrays.asList("Third text", "Second text", welcomeText()), rows(list));
        View welcome = row(main, 0, welcomeText());
        View handle = welcome.findViewById(R.id.drag_img);
        assertTrue(handle.isShown());

        long now = SystemClock.uptimeMillis();
        // A down event on the handle comes first, as a real drag would begin there. The move
        // itself is then driven through the helper's callback.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ItemTouchHelper.Callback callback = dragCallback(list);
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(welcome);
        RecyclerView.ViewHolder target = list.findViewHolderForAdapterPosition(0);
        // The move from position 2 to 0 must be accepted. onMoved and clearView then follow in the
        // order ItemTouchHelper uses, and after clearView the new order is found in storage.
        assertTrue(callback.onMove(list, dragged, target));
        callback.onMoved(list, dragged, 2, target, 0, 0, 0);
        callback.clearView(list, dragged);
        Ui.idle();
        List<String> stored = new ArrayList<>();
        for (Note note : new NoteDao(main).query(null)) {
            stored.add(note.getTitle());
        }
        // The query returns notes in stored order, now with the starting note first.
        assertEquals(Arrays.asList(welcomeText(), "Third text", "Second text"), stored);

        // A new MainActivity reads the order back from storage, so its rows must match what the
        // dao returned.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        assertEquals(stored, rows((RecyclerView) page(again, 0).getView().findViewById(R.id.list)));
    }

    /**
     * Finds the ItemTouchHelper among the list's item decorations and reads its private mCallback
     * field by reflection. Returns null when no helper is attached.
     */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i));
            }
        }
        return null;
    }

    /**
     * Lists the R.id.body text of each attached row in screen order. Only laid-out children are
     * seen, which is enough for the few notes these tests use.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.body)).getText().toString());
        }
        return texts;
    }

    private static String welcomeText() {
        return RuntimeEnvironment.getApplication().getString(R.string.welcome_note);
    }

    /**
     * Saves two notes before MainActivity is built so its first load shows them. Only "Third text"
     * gets a heading.
     */
    private static MainActivity startWithNotes() {
        NoteDao dao = new NoteDao(RuntimeEnvironment.getApplication());
        dao.save(note("Second text", null));
        dao.save(note("Third text", "Third heading"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return main;
    }

    private static View actionBar(MainActivity main) {
        // The context bar exists only while an action mode is active, and get(0) throws otherwise.
        return Ui.find(main.getWindow().getDecorView(), ActionBarContextView.class).get(0);
    }

    private static void actionItem(MainActivity main, int id) {
        // Runs the item as if it were tapped in the action mode menu.
        Ui.find(actionBar(main), ActionMenuView.class).get(0).getMenu().performIdentifierAction(id, 0);
        Ui.idle();
    }

    /**
     * The text goes into the title and the heading into the body, matching how the editor stores
     * them.
     */
    private static Note note(String text, String heading) {
        Note note = new Note();
        note.setTitle(text);
        note.setBody(heading);
        note.setCategoryId(1);
        return note;
    }

    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper past the long-press timeout lets the pending long-click
        // callback fire before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event keeps the original down time, so it closes the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Ui.idle();
    }

    private static void rowMenu(MainActivity main, Note note, int item) {
        // R.id.button is the row's menu button. The popup's listener is then called directly with
        // the chosen item instead of clicking through the popup.
        row(main, 0, note.getTitle()).findViewById(R.id.button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Ui.idle();
    }

    private static EditNoteActivity openEditor(MainActivity main) {
        main.findViewById(R.id.fab_btn).performClick();
        Ui.idle();
        // The button only records a start intent, so the editor activity is built from it here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), started.getComponent().getClassName());
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, started).setup().get();
        Ui.idle();
        return edit;
    }

    private static PageListFragment page(MainActivity main, int index) {
        // index is a position in categories(); it is turned into the id each PageListFragment
        // carries in its category_id argument.
        long categoryId = categories().get(index).getId();
        // The pages are children of the fragment in content_frame, not of the activity's own
        // manager.
        Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment fragment : section.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PageListFragment && fragment.getArguments().getLong("category_id") == categoryId) {
                return (PageListFragment) fragment;
            }
        }
        // Returns null when no page for that category has been created yet.
        return null;
    }

    private static View row(MainActivity main, int tab, String text) {
        View view = Ui.text(page(main, tab).getView(), text);
        // Climbs from the matched text view to the row, which is the ancestor whose parent is the
        // RecyclerView.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<Category> categories() {
        // query(null) returns every category, and the tests index into it by position.
        return new CategoryDao(RuntimeEnvironment.getApplication()).query(null);
    }

    private static Note findNote(String text) {
        // The query includes notes flagged deleted, so trashed notes are found too. The first
        // exact title match wins, and null means there was none.
        for (Note note : new NoteDao(RuntimeEnvironment.getApplication()).query(null)) {
            if (text.equals(note.getTitle())) {
                return note;
            }
        }
        return null;
    }
}
