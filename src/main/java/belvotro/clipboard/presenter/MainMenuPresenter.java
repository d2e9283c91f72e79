/*
 * Drives navigation on the main screen. It tracks the current and previous section, shows or hides
 * the floating action button for each section, and forwards section changes to the view. It also
 * stores the notes sort order and notifies observers, and on each resume it may ask the view to
 * request the draw-over-other-apps permission. Both sections are written to the saved-state bundle
 * and read back in onCreate, so leaving search still returns to the earlier section after
 * recreation.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.MainContract;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.contract.NoteContract;

public class MainMenuPresenter<V extends MainContract.Contract> extends BasePresenter<V> implements MainContract.Presenter {

    /**
     * previousSection is where onBackPressed returns to when leaving search. It becomes null when
     * a restored bundle has no "prev_menu_item".
     */
    private MainContract.Section currentSection = MainContract.Section.SECTION_MAIN;
    private MainContract.Section previousSection = MainContract.Section.SECTION_MAIN;
    /**
     * Counts overlay checks made while the permission is missing; only a check that finds it at 0
     * shows the dialog. The count is not saved, so a new presenter starts again from 0.
     */
    private int overlayPromptCount = 0;

    public MainMenuPresenter(V view, Context context) {
        super(view, context);
        // Every construction runs the start-up housekeeping through NoteDao: old trashed notes are
        // deleted, then old notes of the default category go to the trash.
        initDatabase();
    }

    private void updateMenuState(MainContract.Section section) {
        // The button is shown only for SECTION_MAIN and SECTION_CATEGORY, and every other section
        // hides it.
        if (section != MainContract.Section.SECTION_MAIN && section != MainContract.Section.SECTION_CATEGORY) {
            getView().setFabVisible(false);
        } else {
            getView().setFabVisible(true);
        }
    }

    private void initDatabase() {
        // emptyTrash runs before clearAll, both on a fresh NoteDao built on the presenter context.
        NoteDao notes = new NoteDao(getContext());
        notes.emptyTrash();
        notes.clearAll();
    }

    @Override
    public void showCurrentSection() {
        showSection(currentSection, null, false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            showSection(MainContract.Section.SECTION_SEARCH, null, false);
        }
    }

    @Override
    public void navigateTo(MainContract.Section section) {
        showSection(section, null, false);
    }

    @Override
    public void showSection(MainContract.Section section, Bundle args, boolean force) {
        updateMenuState(section);

        // History moves only on a real change. Showing MAIN and then SEARCH leaves previous at
        // MAIN and current at SEARCH, while showing SEARCH again keeps both as they are. The view
        // is told in either case, with force passed through.
        if (currentSection != section) {
            previousSection = currentSection;
            currentSection = section;
        }


        getView().showSection(section, args, force);
    }

    @Override
    public void setSortOrder(String sortOrder) {
        Preferences prefs = new Preferences(getContext());
        prefs.setString(R.string.opt_notes_order, sortOrder);

        // Notifying the note directory URI lets content observers of that URI react to the new
        // order before the view itself is told.
        getContext().getContentResolver().notifyChange(NoteContract.noteDirectoryUri, null);

        getView().onSortOrderChanged();
    }

    @Override
    public String getSortOrder() {
        Preferences prefs = new Preferences(getContext());
        return prefs.getString(R.string.opt_notes_order, "position ASC");
    }

    @Override
    public void onBackPressed() {
        // Only leaving search changes any state here. current falls back to previousSection, or to
        // MAIN when that is null. The view is not asked to show the section; only the button state
        // is updated.
        if (currentSection == MainContract.Section.SECTION_SEARCH) {
            currentSection = MainContract.Section.SECTION_MAIN;

            if (previousSection != null) {
                currentSection = previousSection;
            }
            updateMenuState(currentSection);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putSerializable("selected_menu_item", currentSection);
            outState.putSerializable("prev_menu_item", previousSection);
        }
    }

    public void checkOverlayPermission() {
        // The overlay permission check exists only from API 23 (M), so earlier versions skip the
        // whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Preferences preferences = new Preferences(getContext());
            boolean canShowConfirmation = preferences.getBoolean(R.string.opt_show_confirmation, R.bool.opt_default_show_confirmation);

            if (!canShowConfirmation) {
                return;
            }

            // Check if we already can display on top of other apps
            if (!Settings.canDrawOverlays(getContext()) && overlayPromptCount++ == 0) {
                // Example with the permission missing: the first resume moves the count from 0 to
                // 1 and shows the dialog. The second moves it from 1 to 2, falls through and
                // resets it to 0 without a dialog. The third shows the dialog again.
                getView().showOverlayPermissionDialog();
                return;
            }
            // Reached when the permission is granted, and also on the check right after a prompt.
            // So while the permission stays missing, the dialog appears on every other resume.
            overlayPromptCount = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing or null section keeps the current one, but previousSection takes whatever
            // is stored, including null.
            MainContract.Section section = (MainContract.Section) savedInstanceState.getSerializable("selected_menu_item");
            if (section != null) {
                currentSection = section;
            }
            previousSection = (MainContract.Section) savedInstanceState.getSerializable("prev_menu_item");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume, so the overlay check happens on every return to the screen.
        // It stops early once SettingsPresenter.onCancel has turned the confirmation preference
        // off.
        checkOverlayPermission();
    }
}
