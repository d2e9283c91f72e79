/*
 * Holds the note shown on the detail screen and answers the screen's commands. onNewIntent takes
 * the note from the intent, and onLoad swaps in the stored copy and shows it with its category.
 * The menu and FAB callbacks act on that note or hand it to the view. The note must arrive through
 * onNewIntent before onLoad or any command runs. Favorite changes are saved at once.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ItemInfoContract;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.dao.CategoryDao;
import belvotro.clipboard.model.dao.NoteDao;

/**
 * Presenter of the view-note screen. The note comes in the "note_entity" extra; the names of the
 * callbacks are those ViewNoteDetailsFragment calls for each menu item, the checkbox and the FAB.
 */
public class NoteDetailPresenterImpl extends BasePresenter<ItemInfoContract.Contract>
        implements ItemInfoContract.Presenter {

    private Note note;

    public NoteDetailPresenterImpl(ItemInfoContract.Contract view, Context context) {
        super(view, context);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra keeps the note already held.
        if (intent != null && intent.hasExtra("note_entity")) {
            note = (Note) intent.getSerializableExtra("note_entity");
        }
    }

    @Override
    public void onLoad() {
        // The stored row wins over the extra; a note not (or no longer) stored is shown as passed.
        Note stored = new NoteDao(getContext()).findById(note.getId());
        if (stored != null) {
            note = stored;
        }
        // The category is looked up from the categoryId of whichever copy is now held.
        Category category = new CategoryDao(getContext()).findById(note.getCategoryId());
        getView().showClipWithCategory(note, category);
    }

    @Override
    public void setFavorite(boolean favorite) {
        note.setIsFavorite(favorite);
        // The whole note is saved, so any other changes held in this copy are stored too.
        new NoteDao(getContext()).save(note);
    }

    /**
     * Called once the menu (with the favorite box) exists: shows the stored flag.
     */
    @Override
    public void onMenuCreated() {
        getView().setFavoriteState(note.isFavorite());
    }

    /**
     * Menu "Edit".
     */
    @Override
    public void onEditClicked() {
        getView().openEditor(note);
    }

    /**
     * Menu "Copy" (false) and "Copy and close" (true).
     */
    @Override
    public void onCopyClicked(boolean close) {
        // copyToClipboard takes the label first, so the clip's text is the title and its label is
        // the body.
        new ClipboardHelper(getContext()).copyToClipboard(note.getBody(), note.getTitle());
        getView().showToast(R.string.message_note_copied);
        if (close) {
            getView().navigateUp();
        }
    }

    /**
     * Menu "Share".
     */
    @Override
    public void onShareClicked() {
        getView().shareNote(note);
    }

    /**
     * Menu "Print": the text (newlines kept) and the heading, HTML-escaped as the list prints them.
     */
    @Override
    public void onPrintClicked() {
        String heading = TextUtils.isEmpty(note.getBody()) ? "" : note.getBody();
        // Escaping comes before the newline replacement, so the added tags survive. For a title
        // "a<b\nc" the text becomes "a&lt;b<br />c". A null or empty body gives an empty heading.
        getView().printNote(TextUtils.htmlEncode(note.getTitle()).replaceAll("\n", "<br />"),
                TextUtils.htmlEncode(heading));
    }

    /**
     * The FAB: the note's actions.
     */
    @Override
    public void onFabClicked() {
        getView().showActions(note);
    }

    @Override
    public void assignCategory(Note item, Category category) {
    }

    @Override
    public void onTagClicked() {
    }
}
