/*
 * Backs a note list screen. It loads notes through a LoaderManager loader under a randomly chosen
 * id, keeps the user's selection in a map keyed by note id, and carries out bulk actions on that
 * selection through NoteDao. After each action the selection is refreshed in the view. Merging
 * runs on a worker thread, and its result returns through a Handler that holds the presenter only
 * weakly. restoreState must run before any loader callbacks are accepted, because they are matched
 * against the stored loader id.
 */
package belvotro.clipboard.notelist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.ClipListContract;
import belvotro.clipboard.library.ClipboardHelper;
import belvotro.clipboard.library.loader.ContentLoader;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.model.dao.NoteDao;
import belvotro.clipboard.model.dao.NoteRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public abstract class NoteListPresenter<V extends ClipListContract.Contract> extends BasePresenter<V> implements LoaderManager.LoaderCallbacks<List<Note>>, ClipListContract.Presenter {
	/**
	 * The value -1 means no id has been chosen yet. Loader callbacks whose id differs from this
	 * value are ignored.
	 */
	private int loaderId = -1;

	/**
	 * Holds the current selection by note id, so selecting a note twice keeps a single entry.
	 */
	private HashMap<Long, Note> notesById = new HashMap<>();
	/**
	 * Holds the last list delivered by the loader, which selectAll reads.
	 */
	private List<Note> notes = new ArrayList<>();

	public NoteListPresenter(V contract, Context context, LoaderManager loaderManager) {
		super(contract, context, loaderManager);
		contract.setDragEnabled(false);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle bundle) {
		return createLoader(id, bundle);
	}

	@Override
	public void deleteSelected() {
		List<Note> selection = new ArrayList<>();
		selection.addAll(getSelectedNotes().values());
		deleteClips(selection);
		getSelectedNotes().clear();
		notifySelectionChanged(false);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// The id is stored before initLoader because initLoader may call onCreateLoader at once,
		// and createLoader returns null unless the id equals loaderId.
		loaderId = getLoaderId(savedInstanceState);
		getLoaderManager().initLoader(getLoaderId(savedInstanceState), savedInstanceState, this);
	}

	@Override
	public void onLoaderReset(Loader<List<Note>> loader) {
		if (loader.getId() == loaderId) {
			// Passing null clears the list shown, because the loader's data is no longer
			// available.
			getView().showClips(null);
		}
	}

	@Override
	public void onLoadFinished(Loader<List<Note>> loader, List<Note> data) {
		if (loader.getId() == loaderId) {
			notes = data;
			getView().showClips(notes);
			// Both a null list and an empty list show the empty state.
			getView().setEmptyVisible(notes == null || notes.size() == 0);
		}
	}

	@Override
	public void onCategorySelected(Category category) {
		List<Note> selection = new ArrayList<>();
		// The selection is copied first because the map is cleared below, while showMoved still
		// needs the moved notes.
		selection.addAll(getSelectedNotes().values());
		NoteDao dao = new NoteDao(getContext());
		dao.moveToCategory(selection, category);
		getSelectedNotes().clear();

		notifySelectionChanged(false);

		getView().showMoved(selection);
	}

	@Override
	public void editClip(Note note) {
		getView().openEditor(note);
	}

	@Override
	public void copyClip(Note note, boolean close) {
        ClipboardHelper helper = new ClipboardHelper(getContext());
        helper.copyToClipboard(note.getBody(), note.getTitle());
		getView().showToast(R.string.message_note_copied);

		if (close) {
			getView().navigateUp();
		}
	}

	@Override
	public void onClipMoved(Note note, int to) {
		NoteDao dao = new NoteDao(getContext());
		dao.updatePosition(note, to);
	}

	@Override
	public void mergeSelected(String separator, boolean delete, long categoryId) {
		List<Note> ids = new ArrayList<>();
		// Copying the selection lets the worker thread use its own list, unaffected by later
		// selection changes.
		ids.addAll(getSelectedNotes().values());
		// The handler is bound to the calling thread's Looper, so the merge result is handled back
		// on that thread.
		Handler handler = new MessageHandler(this);
		new Thread(new ListExportTask(ids, separator, delete, categoryId, getContext(), handler)).start();
	}

	@Override
	public void deleteClips(List<Note> notes) {
		NoteDao dao = new NoteDao(getContext());
		dao.setDeleted(notes, true);

		// Only a single-note delete removes that note from the selection and refreshes it. For
		// larger lists the caller clears the selection, as deleteSelected does.
		if (notes.size() == 1) {
			Note note = notes.get(0);
			if (getSelectedNotes().containsKey(note.getId())) {
				getSelectedNotes().remove(note.getId());
			}

			notifySelectionChanged(false);
		}

		getView().showDeleted(notes);
	}

	@Override
	public void onMergeFinished(List<Note> notes, boolean success) {
		// The selection is cleared even when the view is gone. View calls run only if getView() is
		// non-null, since the result can arrive after the screen is torn down.
		getSelectedNotes().clear();

		if (getView() != null) {
			notifySelectionChanged(false);
			if (success) {
				// Success is true only when the task deleted the originals, so showDeleted runs
				// only in that case.
				getView().showDeleted(notes);
			}
		}
	}

	/**
	 * Sets the favorite flag of every selected note to selected, saving only the notes whose flag
	 * differs.
	 */
	protected void setAllSelected(boolean selected) {
		NoteDao dao = new NoteDao(getContext());

		for (Note note : getSelectedNotes().values()) {
			if (note.isFavorite() != selected) {
				note.setIsFavorite(selected);
				dao.save(note, true);
			}
		}
	}

	protected void addSelected(List<Note> selection) {
		// Only lists of two or more notes are re-selected and refreshed. A single-note undo leaves
		// the selection unchanged.
		if (selection.size() > 1) {
            for (Note note : selection) {
                getSelectedNotes().put(note.getId(), note);
            }

			notifySelectionChanged(false);
		}
	}

	protected int getLoaderId(Bundle savedInstanceState) {
		// The id is chosen once and reused on later calls. The bundle is not read.
		if (loaderId == -1) {
			loaderId = new Random().nextInt();
		}

		return loaderId;
	}

	public ContentLoader<NoteRepository, Note> createLoader(int id, Bundle savedInstanceState) {
		// Only the presenter's own id gets a loader; that loader and its NoteDao use the
		// application context.
		if (id == loaderId) {
			return new ContentLoader<>(
					getContext().getApplicationContext(),
					new NoteDao(getContext().getApplicationContext()));
		} else {
			return null;
		}
	}

	@Override
	public void clearSelection() {
		getSelectedNotes().clear();
		notifySelectionChanged(false);
	}

	@Override
	public void undoDelete(List<Note> selection) {
		NoteDao dao = new NoteDao(getContext());
        dao.setDeleted(selection, false);

		addSelected(selection);
	}

	@Override
	public void viewClip(Note note) {
		getView().openViewer(note);
	}

	// Passes a sorted copy of the selected note ids to the view
	protected void notifySelectionChanged(boolean allSelected) {
		TreeSet<Long> selectedIds = new TreeSet<>();
		selectedIds.addAll(getSelectedNotes().keySet());
		// Only selectAll passes true here; every other caller passes false.
		getView().showSelection(selectedIds, allSelected);
	}

	@Override
	public void selectAll() {
		// Each note from the last loaded list goes into the map, and put keeps one entry per id.
		for (Note note : notes) {
			getSelectedNotes().put(note.getId(), note);
		}

		notifySelectionChanged(true);
	}

	@Override
	public void toggleSelection(Note note) {
		// An absent id is added and a present one removed, so clicking note 7 twice restores the
		// earlier selection.
		if (!getSelectedNotes().containsKey(note.getId())) {
			getSelectedNotes().put(note.getId(), note);
		} else {
			getSelectedNotes().remove(note.getId());
		}

		notifySelectionChanged(false);
	}

	@Override
	public void undoMove(List<Note> selection) {
        NoteDao dao = new NoteDao(getContext());
        dao.saveAll(selection, true);
		addSelected(selection);
	}

	@Override
	public void requestCategoryChange() {
		getView().showCategoryChooser();
	}

	@Override
	public void shareClip(Note note) {
		getView().shareNote(note.getTitle(), note.getBody());
	}

	@Override
	public void requestMerge() {
		// The value -1 is passed when nothing is selected. HashMap order makes the chosen "first"
		// note arbitrary among the selection.
		long id = -1;
		if (getSelectedNotes().entrySet().iterator().hasNext()) {
			Note firstNote = getSelectedNotes().values().iterator().next();
			if (firstNote != null) {
				id = firstNote.getCategoryId();
			}
		}

		getView().showMergeDialog(id);
	}

	@Override
	public void onClipClicked(Note note) {
		Preferences preferences = new Preferences(getContext());

		// The stored action is compared with each option's string value. An unmatched value does
		// nothing.
		String clickAction = preferences.getString(R.string.opt_default_action,
				R.string.opt_default_default_action);
		if (clickAction.equals(getContext().getString(R.string.opt_value_default_action_copy))) {
			copyClip(note, false);
		} else if (clickAction.equals(getContext().getString(R.string.opt_value_default_action_copy_close))) {
			copyClip(note, true);
		} else if (clickAction.equals(getContext().getString(R.string.opt_value_default_action_edit))) {
			editClip(note);
		} else if (clickAction.equals(getContext().getString(R.string.opt_value_default_action_view))) {
			viewClip(note);
		} else if (clickAction.equals(getContext().getString(R.string.opt_value_default_action_actions))) {
			showActions(note);
		}
	}

	@Override
	public void shareSelected() {
		StringBuilder builder = new StringBuilder();

		// Each note adds its body line if the body is non-empty, then its title followed by four
		// newlines. Note order follows HashMap iteration.
		for (Note note : getSelectedNotes().values()) {
			if (!TextUtils.isEmpty(note.getBody())) {
				builder.append(note.getBody());
				builder.append("\n");
			}

			builder.append(note.getTitle());
			builder.append("\n");
			builder.append("\n\n");
			builder.append("\n");
		}

		getView().shareNotes(builder.toString());
	}

	public void showActions(Note note) {
		getView().showActions(note);
	}

	@Override
	public void printSelected() {

		StringBuilder builder = new StringBuilder();
		for (Note note : getSelectedNotes().values()) {
			String body = "";
			if (!TextUtils.isEmpty(note.getBody())) {
				body = note.getBody();
			}

			// Body and title are HTML-escaped and passed to the template, body first. Newlines in
			// the title become br tags, but those in the body are left as they are.
			builder.append(getContext().getString(R.string.note_print_template,
					TextUtils.htmlEncode(body),
					TextUtils.htmlEncode(note.getTitle()).replaceAll("\n", "<br />")));
		}

		getView().printNotes(builder.toString());
	}

	protected HashMap<Long, Note> getSelectedNotes() {
		return notesById;
	}

	@Override
	public void addSelectedToFavorites() {
		setAllSelected(true);
		getView().showToast(R.string.notes_successfully_added_to_favorites);
	}

	@Override
	public void onDestroy() {
		// Destroys only the loader registered under this presenter's id.
		getLoaderManager().destroyLoader(loaderId);
	}

	// Delivers the result of a ListExportTask back to the presenter, if it is still alive
	private static class MessageHandler extends Handler {
		/**
		 * With only a weak reference, the presenter can be collected while a merge runs, and a
		 * message that arrives afterward is then dropped.
		 */
		private WeakReference<ClipListContract.Presenter> viewRef;

		MessageHandler(ClipListContract.Presenter view) {
			this.viewRef = new WeakReference<>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<Note> notes = (List<Note>) msg.obj;
			ClipListContract.Presenter view = viewRef.get();
			if (view != null) {
				// arg2 is 1 only when the task marked the originals deleted; otherwise success is
				// false.
				boolean success = msg.arg2 == 1;
				view.onMergeFinished(notes, success);
			}
		}
	}

	// Joins the given notes into one new note, optionally deleting the originals
	private static class ListExportTask implements Runnable {
        private List<Note> notes;
        private String separator;
        private long timestamp;
        private boolean favorite;
        private Context context;
        private Handler handler;

		/**
		 * The favorite argument receives mergeSelected's delete flag. categoryId is kept in the
		 * timestamp field and later becomes the new note's category.
		 */
		ListExportTask(List<Note> selection, String separator, boolean favorite, long categoryId, Context context, Handler handler) {
			this.notes = selection;
			this.separator = separator;
            this.timestamp = categoryId;
            this.favorite = favorite;
            this.context = context;
            this.handler = handler;
        }

		@Override
		public void run() {
            // The trashing writes through an AsyncQueryHandler, which needs a Looper on this thread.
            Looper.prepare();
            NoteDao dao = new NoteDao(context);
			// The merged text is built from the list returned by listByIds. The original list is
			// the one that is deleted and sent back.
			List<Note> notes = dao.listByIds(this.notes, null);


			StringBuilder builder = new StringBuilder();
			// With separator "---", each note ends with "\n---\n". An empty or null separator
			// gives a single "\n".
			String separator = TextUtils.isEmpty(this.separator) ? ("\n") : ("\n" + this.separator + "\n");

			// The last note also ends with the separator, because it is appended after every
			// title.
			for (Note note : notes) {
				if (!TextUtils.isEmpty(note.getBody())) {
					builder.append(note.getBody());
					builder.append("\n");
				}

				builder.append(note.getTitle());
				builder.append(separator);
			}

			Note exportNote = new Note();
			// All the joined text goes into the new note's title, and no body is set.
			exportNote.setTitle(builder.toString());
			exportNote.setCategoryId(timestamp);

			dao.save(exportNote, true);

			// The message carries what 0, arg1 1, arg2 0 and the original list. An arg2 of 0 reads
			// as failure in MessageHandler.
			Message msg = handler.obtainMessage(0, 1, 0, this.notes);

			if (favorite) {
                // Only when the flag is set are the originals marked deleted and arg2 raised to 1.
                dao.setDeleted(this.notes, true);
				msg.arg2 = 1;
			}

			// The message is delivered on the thread that created the handler in mergeSelected.
			handler.sendMessage(msg);
		}
	}
}
