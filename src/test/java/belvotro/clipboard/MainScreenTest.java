/*
 * Launches MainActivity on the starting data and checks several things: the tabs built from
 * categories, sorting from the options menu, restoring the saved scroll position, trash cleanup at
 * startup and the dark theme option. Notes are inserted straight through the content provider with
 * controlled dates before launch, so the startup code and the list loaders see them. The helpers
 * note() and shownList() read results back from the database and from the ViewPager's current
 * RecyclerView.
 */
package belvotro.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.model.dao.CategoryDao;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        return activity;
    }

    /**
     * Moves the current time back by whole days and formats it with
     * DateFormatter.formatForStorage, the form stored in created_datetime; daysAgo(10) means ten
     * days before now.
     */
    private String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return DateFormatter.formatForStorage(calendar.getTime());
    }

    private long insertNote(String text, String created, boolean deleted) {
        ContentValues values = new ContentValues();
        values.put("body", text);
        values.put("created_datetime", created);
        // A deleted note gets a deleted_datetime equal to its creation time, so its age in the
        // trash is counted from that same day.
        values.put("is_deleted", deleted ? 1 : 0);
        if (deleted) {
            values.put("deleted_datetime", created);
        }
        // The new row id is the last path segment of the uri that insert returns.
        return Long.parseLong(context.getContentResolver().insert(NoteContract.noteDirectoryUri, values).getLastPathSegment());
    }

    private Cursor note(long id) {
        // The cursor is moved to its first row. If the note was removed, getCount() is 0 and its
        // columns must not be read.
        Cursor cursor = context.getContentResolver().query(NoteContract.noteDirectoryUri, NoteContract.projection, "_id = " + id, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private RecyclerView shownList(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Several pages can exist at once; this takes whichever RecyclerView the search finds
        // first.
        return (RecyclerView) Ui.find(pager, RecyclerView.class).get(0);
    }

    @Test
    public void firstStartShowsDefaultCategoriesWithWelcomeNote() {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // On first start the default data gives two tabs, in the order default category, then
        // second category.
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.default_category_name), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.second_category_name), tabs.getTabAt(1).getText().toString());
        View root = activity.findViewById(R.id.content_frame);
        assertNotNull(Ui.text(root, context.getString(R.string.welcome_note)));
        assertNotNull(Ui.text(root, context.getString(R.string.welcome_title)));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        Ui.idle();
        assertNotNull(Ui.text(root, context.getString(R.string.empty_notes)));
    }

    @Test
    public void sortItemsStoreTheOrderAndReloadTheList() {
        insertNote("older", daysAgo(2), false);
        insertNote("newer", daysAgo(1), false);
        MainActivity activity = launch();

        // The menu item stores its ORDER BY string in the notes order option and reloads the list.
        shadowOf(activity).clickMenuItem(R.id.date_desc);
        Ui.idle();
        assertEquals("created_datetime DESC", new Preferences(context).getString(R.string.opt_notes_order, ""));
        RecyclerView list = shownList(activity);
        // Three items: the welcome note plus the two inserted. In descending order the welcome
        // note is first and "older" is last.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(Ui.text(list.getChildAt(0), context.getString(R.string.welcome_note)));
        assertNotNull(Ui.text(list.getChildAt(2), "older"));
        // Rebuilding the menu makes the checked item follow the stored order.
        activity.invalidateOptionsMenu();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.date_desc).isChecked());

        shadowOf(activity).clickMenuItem(R.id.date_asc);
        Ui.idle();
        // In ascending order "older" comes first.
        assertNotNull(Ui.text(shownList(activity).getChildAt(0), "older"));
    }

    @Test
    public void savedScrollIsRestoredOnceAndLaterRefreshesKeepTheUsersScroll() {
        // A third category gives three pages. Moving to page 2 and back takes page 0 out of the
        // ViewPager's default one-page offscreen range, so its view is rebuilt and must restore
        // the saved scroll.
        Category third = new Category();
        third.setName("Third");
        new CategoryDao(context).save(third);
        for (int i = 0; i < 40; i++) {
            insertNote("note " + i, daysAgo(1), false);
        }
        MainActivity activity = launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        shownList(activity).scrollToPosition(30);
        Ui.idle();
        pager.setCurrentItem(2, false);
        Ui.idle();
        pager.setCurrentItem(0, false);
        Ui.idle();
        RecyclerView list = null;
        // The first page is found by its item count: 40 inserted notes plus the welcome note make
        // 41.
        for (RecyclerView page : Ui.find(pager, RecyclerView.class)) {
            if (page.getAdapter().getItemCount() == 41) {
                list = page;
            }
        }
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // A first visible position past 20 shows that the position saved near 30 was restored.
        assertTrue(layout.findFirstVisibleItemPosition() > 20);

        list.scrollToPosition(0);
        Ui.idle();
        // A note inserted after the user scrolled to the top reloads the list to 42 items but
        // leaves it at position 0, so the saved position is applied only once.
        insertNote("new", daysAgo(0), false);
        Ui.idle();
        assertEquals(42, list.getAdapter().getItemCount());
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void startUpMovesOldNotesToTrashAndEmptiesOldTrash() {
        Preferences preferences = new Preferences(context);
        // Both periods are 7 days: a note created 10 days ago is past the limit and one from 1 day
        // ago is not.
        preferences.setString(R.string.opt_autodelete_period, "7");
        preferences.setString(R.string.opt_autoclean_trash_period, "7");
        long old = insertNote("old", daysAgo(10), false);
        long recent = insertNote("recent", daysAgo(1), false);
        long trashed = insertNote("trashed", daysAgo(10), true);
        launch();

        Cursor cursor = note(old);
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_deleted")));
        cursor = note(recent);
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("is_deleted")));
        // The trashed note's deleted time is 10 days back, beyond 7, so it is removed from the
        // table entirely rather than just flagged.
        assertEquals(0, note(trashed).getCount());
    }

    @Test
    public void startUpKeepsEverythingWhenPeriodsAreNone() {
        Preferences preferences = new Preferences(context);
        // The "none" value turns off both cleanups, so even notes 400 days old are kept.
        preferences.setString(R.string.opt_autodelete_period, context.getString(R.string.opt_value_period_none));
        preferences.setString(R.string.opt_autoclean_trash_period, context.getString(R.string.opt_value_period_none));
        long old = insertNote("old", daysAgo(400), false);
        long trashed = insertNote("trashed", daysAgo(400), true);
        launch();

        Cursor cursor = note(old);
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("is_deleted")));
        assertEquals(1, note(trashed).getCount());
    }

    private int windowBackground(MainActivity activity) {
        TypedValue value = new TypedValue();
        // Resolves colorBackground through the activity's theme; for a color, value.data holds the
        // packed ARGB int.
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    @Test
    public void darkModeOptionSwitchesTheTheme() {
        int light = windowBackground(launch());
        new Preferences(context).setBoolean(R.string.opt_dark_mode, true);
        int dark = windowBackground(launch());
        // A luminance of 0.5 is the line between the light and dark backgrounds.
        assertTrue(Color.luminance(light) > 0.5f);
        assertTrue(Color.luminance(dark) < 0.5f);
    }
}
