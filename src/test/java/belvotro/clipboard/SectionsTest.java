/*
 * Drives MainActivity's search, favorites, trash, category and overlay-prompt screens through
 * their real views, then checks the result both on screen and in the database. Each test seeds
 * notes or categories through NoteDao and CategoryDao, launches the activity, and switches
 * sections with the navigation menu. It then acts on rows located by their shown text, through
 * clicks, long clicks, row popup menus, the action-mode bar and snackbar undo. Every UI step is
 * followed by Ui.idle, so loaders and asynchronous writes finish before an assertion reads the
 * list or the DAOs.
 */
package belvotro.clipboard;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.CategoryContract;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.view.dialog.OverlayPermissionDialog;
import belvotro.clipboard.view.fragment.CategoryListFragment;
import belvotro.clipboard.view.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Built over the application context, so assertions read the same database the activity
     * writes, bypassing the screen.
     */
    private NoteDao notes;
    private CategoryDao categories;

    /**
     * The database helper is reset before the DAOs are made, so each test starts from the app's
     * freshly created data rather than rows left by an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        notes = new NoteDao(RuntimeEnvironment.getApplication());
        categories = new CategoryDao(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchFiltersNotesInOrderAndBackReturns() {
        // The third note matches the query words but is trashed, so it must never appear in search
        // results.
        note("Alpha beta gamma", 1, false, false);
        note("gamma beta alpha", 1, false, false);
        note("alpha gamma trashed", 1, false, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.idle();
        MainActivity main = controller.get();
        // Categories is opened before search so that the back key later has a section to return
        // to.
        open(main, R.id.nav_categories);
        open(main, R.id.nav_search);
        assertTrue(shown(main) instanceof SearchFragment);
        // An empty query shows nothing rather than every note.
        assertEquals(0, list(main).getAdapter().getItemCount());

        SearchView search = Ui.find(main.findViewById(R.id.toolbar), SearchView.class).get(0);
        // Only "Alpha beta gamma" is expected: matching ignores case, but the reversed "gamma beta
        // alpha" is left out, so the words must appear in the query's order.
        search.setQuery("ALPHA gamma", false);
        Ui.idle();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertNotNull(Ui.text(list(main), "Alpha beta gamma"));
        // Pausing and resuming checks that the search view still filters after a lifecycle round
        // trip.
        controller.pause().resume();
        search.setQuery("gamma beta", false);
        Ui.idle();
        assertNotNull(Ui.text(list(main), "gamma beta alpha"));
        search.setQuery("", false);
        Ui.idle();
        assertEquals(0, list(main).getAdapter().getItemCount());

        // Down and up are both sent, as a hardware key would deliver them; the activity must pop
        // back to categories rather than finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ui.idle();
        assertTrue(shown(main) instanceof CategoryListFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchIntentShowsItsMatches() {
        note("Alpha beta gamma", 1, false, false);
        // An ACTION_SEARCH intent with a QUERY extra must open the search section directly and run
        // that query.
        MainActivity main = launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "beta"));
        assertTrue(shown(main) instanceof SearchFragment);
        assertNotNull(Ui.text(list(main), "Alpha beta gamma"));
        assertEquals(1, list(main).getAdapter().getItemCount());
    }

    @Test
    public void favoritesListsFavoritesAndRemovesSelected() {
        Note first = note("first favorite", 1, true, false);
        note("second favorite", 1, true, false);
        note("plain", 1, false, false);
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_favorites);
        // Two favorites are listed, and the non-favorite note is excluded.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertNull(Ui.text(list(main), "plain"));

        // A long click starts selection with this row selected; the contextual action then clears
        // its favorite flag in the database and drops it from the list.
        row(main, "first favorite").performLongClick();
        Ui.idle();
        actionMode(main, R.id.action_delete_from_favorite);
        assertFalse(notes.findById(first.getId()).isFavorite());
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertNull(Ui.text(list(main), "first favorite"));
    }

    @Test
    public void trashRowMenuRestoresAndDeletesForeverWithUndo() {
        Note restored = note("restored", 1, false, true);
        note("purged", 1, false, true);
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_trash);
        assertEquals(2, list(main).getAdapter().getItemCount());
        // The note shown on a fresh database is not trashed, so the trash holds exactly the two
        // seeded notes.
        assertNull(Ui.text(list(main), main.getString(R.string.welcome_note)));

        // Restoring clears the deleted flag and removes the row from the trash; undo sets the flag
        // again and brings the row back.
        rowMenu(main, "restored", R.id.menu_item_restore);
        assertFalse(notes.findById(restored.getId()).isDeleted());
        assertNull(Ui.text(list(main), "restored"));
        undo(main);
        assertTrue(notes.findById(restored.getId()).isDeleted());
        assertNotNull(Ui.text(list(main), "restored"));

        // Deleting forever removes the note entirely, so find, which scans all notes including
        // trashed ones, returns null; undo re-creates it still marked deleted.
        rowMenu(main, "purged", R.id.menu_item_delete_from_trash);
        assertNull(find("purged"));
        undo(main);
        assertTrue(find("purged").isDeleted());
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void trashSelectionAndCleanTrashWithUndo() {
        Note one = note("one", 1, false, true);
        Note two = note("two", 1, false, true);
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_trash);

        // The long click enters selection mode, after which a plain click adds the second row to
        // the selection instead of opening it.
        row(main, "one").performLongClick();
        Ui.idle();
        row(main, "two").performClick();
        Ui.idle();
        actionMode(main, R.id.action_restore_notes);
        assertFalse(notes.findById(one.getId()).isDeleted());
        assertFalse(notes.findById(two.getId()).isDeleted());
        undo(main);
        assertTrue(notes.findById(one.getId()).isDeleted());
        assertTrue(notes.findById(two.getId()).isDeleted());

        // Only "one" is selected this time, so deleting forever must leave "two" in place.
        row(main, "one").performLongClick();
        Ui.idle();
        actionMode(main, R.id.action_delete_from_trash_notes);
        assertNull(find("one"));
        assertNotNull(find("two"));
        undo(main);
        assertTrue(find("one").isDeleted());

        // Cleaning the trash goes through the options menu; its undo must bring back both trashed
        // notes, 2 in the DAO and 2 rows.
        shadowOf(main).clickMenuItem(R.id.action_clean_trash);
        Ui.idle();
        assertEquals(0, notes.listDeleted(null).size());
        assertEquals(0, list(main).getAdapter().getItemCount());
        undo(main);
        assertEquals(2, notes.listDeleted(null).size());
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void categoriesShowCountsAndAreAddedEditedAndMadeDefault() {
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_categories);
        // On a fresh database the default category holds one note and the second category none,
        // shown with the empty-count string rather than a count of 0.
        assertEquals(main.getString(R.string.category_note_count, 1), count(row(main, main.getString(R.string.default_category_name))));
        assertEquals(main.getString(R.string.category_note_count_empty), count(row(main, main.getString(R.string.second_category_name))));

        main.findViewById(R.id.fab_btn).performClick();
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stays disabled until the name field has text.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.category_name)).setText("Work");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Category work = category("Work");
        assertNotNull(work);
        // Three categories: the two built in plus "Work".
        assertEquals(3, categories.query(null).size());

        // Clicking a category row opens the same dialog pre-filled for editing; saving renames in
        // place, so the count stays 3.
        row(main, "Work").performClick();
        Ui.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.category_name);
        assertEquals("Work", name.getText().toString());
        name.setText("Job");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("Job", categories.findById(work.getId()).getName());
        assertEquals(3, categories.query(null).size());

        // Making "Job" the default takes the flag off the previous default, so only one category
        // is default, and the default row's title is drawn bold.
        rowMenu(main, "Job", R.id.menu_item_is_default);
        assertTrue(categories.findById(work.getId()).isDefault());
        assertFalse(category(main.getString(R.string.default_category_name)).isDefault());
        assertEquals(Typeface.BOLD, ((TextView) row(main, "Job").findViewById(R.id.title)).getTypeface().getStyle());

        // Inserts and updates through the content provider directly; update must report exactly
        // one changed row for the returned item URI.
        ContentValues values = new ContentValues();
        values.put("name", "Plain");
        Uri plain = main.getContentResolver().insert(CategoryContract.categoryDirectoryUri, values);
        assertNotNull(plain);
        values.put("name", "Renamed");
        assertEquals(1, main.getContentResolver().update(plain, values, null, null));
        assertNotNull(category("Renamed"));
    }

    @Test
    public void deletingCategoriesWarnsMovesNotesAndUndoes() {
        // "Spare" is an empty third category, so deleting the second category later has two other
        // categories to offer as a target.
        Category spare = new Category();
        spare.setName("Spare");
        categories.save(spare);
        Category second = category(RuntimeEnvironment.getApplication().getString(R.string.second_category_name));
        Note moved = note("moved note", second.getId(), false, false);
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_categories);
        String defaultName = main.getString(R.string.default_category_name);

        // Deleting the default category only shows a warning naming it; the category is kept.
        rowMenu(main, defaultName, R.id.menu_item_delete);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertNotNull(Ui.text(warning.getWindow().getDecorView(), main.getString(R.string.delete_default_category_warning_body, defaultName)));
        assertNotNull(category(defaultName));

        // An empty category is deleted at once with an undo snackbar, and no dialog is shown.
        rowMenu(main, "Spare", R.id.menu_item_delete);
        assertNull(category("Spare"));
        assertNull(Ui.text(list(main), "Spare"));
        undo(main);
        assertNotNull(category("Spare"));
        assertNotNull(Ui.text(list(main), "Spare"));

        // A category that still holds notes is not deleted yet; a dialog asks where its notes
        // should go, listing the other two categories.
        rowMenu(main, second.getName(), R.id.menu_item_delete);
        assertNotNull(category(second.getName()));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, choices.getAdapter().getCount());
        // The choice list's order isn't fixed, so the index of the default category is picked by
        // name: 0 if it comes first, else 1.
        int target = ((Category) choices.getAdapter().getItem(0)).getName().equals(defaultName) ? 0 : 1;
        shadowOf(choices).performItemClick(target);
        Ui.idle();
        assertNull(category(second.getName()));
        assertEquals(category(defaultName).getId(), notes.findById(moved.getId()).getCategoryId());
        // Undo re-creates the category and moves the note back to it, and the row again shows a
        // count of 1.
        undo(main);
        Category back = category(second.getName());
        assertNotNull(back);
        assertEquals(back.getId(), notes.findById(moved.getId()).getCategoryId());
        assertEquals(main.getString(R.string.category_note_count, 1), count(row(main, second.getName())));
    }

    @Test
    public void dragReordersCategories() {
        MainActivity main = launch(new Intent());
        open(main, R.id.nav_categories);
        String first = main.getString(R.string.default_category_name);
        String second = main.getString(R.string.second_category_name);
        // The default row is dragged below the second one; query(null) then returns the categories
        // in their new order.
        drag(main, row(main, first), row(main, second));
        List<Category> ordered = categories.query(null);
        assertEquals(second, ordered.get(0).getName());
        assertEquals(first, ordered.get(1).getName());
    }

    @Test
    public void overlayPromptAsksOnceAndStoresTheAnswer() {
        // The activity is built and then paused and resumed, so the check below also shows that
        // resuming does not add a second prompt.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.idle();
        MainActivity main = controller.get();
        controller.pause().resume();
        Ui.idle();
        assertEquals(1, overlayDialogs(main));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must open the system overlay-permission screen for this app's own
        // package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // A new launch shows the prompt again; its negative button stores false in the
        // confirmation option, and a third launch then shows no prompt.
        main = launch(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertFalse(new Preferences(main).getBoolean(R.string.opt_show_confirmation, R.bool.opt_default_show_confirmation));
        assertEquals(0, overlayDialogs(launch(new Intent())));
    }

    /**
     * Counts prompt fragments rather than dialogs, so a duplicate prompt added by the fragment
     * manager is caught.
     */
    private static int overlayDialogs(MainActivity main) {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OverlayPermissionDialog) {
                count++;
            }
        }
        return count;
    }

    private static MainActivity launch(Intent intent) {
        // setup runs create, start and resume; the idle afterwards lets the first section load its
        // list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Ui.idle();
        return main;
    }

    private static void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Ui.idle();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads the RecyclerView of whichever section is shown now, so it must be called again after
     * each navigation.
     */
    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) shown(main).getView().findViewById(R.id.list);
    }

    /**
     * Climbs from the matching TextView to the list's direct child, the row itself; the text must
     * be shown, or the null view ends in a NullPointerException.
     */
    private static View row(MainActivity main, String text) {
        View view = Ui.text(list(main), text);
        while (view.getParent() != list(main)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    /**
     * Clicks the row's overflow button, then calls the popup's listener with the chosen item,
     * which is what picking it would do.
     */
    private static void rowMenu(MainActivity main, String text, int item) {
        row(main, text).findViewById(R.id.button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Ui.idle();
    }

    /**
     * Only ActionMenuViews inside an ActionBarContextView belong to the action mode, so the
     * toolbar's own menu is skipped.
     */
    private static void actionMode(MainActivity main, int item) {
        for (ActionMenuView menu : Ui.find(main.getWindow().getDecorView(), ActionMenuView.class)) {
            if (menu.getParent() instanceof ActionBarContextView) {
                menu.getMenu().performIdentifierAction(item, 0);
            }
        }
        Ui.idle();
    }

    /**
     * Collects every shown snackbar action button and clicks the last one in view-tree order; if
     * no snackbar is shown, the get call throws.
     */
    private static void undo(MainActivity main) {
        List<View> actions = new ArrayList<>();
        for (TextView view : Ui.find(main.getWindow().getDecorView(), TextView.class)) {
            if (view.getId() == android.support.design.R.id.snackbar_action) {
                actions.add(view);
            }
        }
        actions.get(actions.size() - 1).performClick();
        Ui.idle();
    }

    /** Drags a row by its handle just below another, lower row. */
    private static void drag(MainActivity main, View from, View to) {
        Ui.drag(list(main), from, to);
    }

    /**
     * Notes are saved first and then trashed through setDeleted, the same path the app uses; the
     * note returned carries its database id, which later checks rely on.
     */
    private Note note(String text, long category, boolean favorite, boolean deleted) {
        Note note = new Note();
        note.setTitle(text);
        note.setCategoryId(category);
        note.setIsFavorite(favorite);
        notes.save(note);
        if (deleted) {
            notes.setDeleted(Collections.singletonList(note), true);
        }
        return note;
    }

    /**
     * Scans query(null), which includes trashed notes, so null means the note was deleted for
     * good; the first exact title match wins.
     */
    private Note find(String text) {
        for (Note note : notes.query(null)) {
            if (text.equals(note.getTitle())) {
                return note;
            }
        }
        return null;
    }

    /**
     * Returns the first category whose name matches exactly, or null once it is deleted.
     */
    private Category category(String name) {
        for (Category category : categories.query(null)) {
            if (name.equals(category.getName())) {
                return category;
            }
        }
        return null;
    }
}
