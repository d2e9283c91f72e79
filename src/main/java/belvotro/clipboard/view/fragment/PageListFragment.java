/*
 * Provides the note list for one category tab inside MainFragment, backed by
 * CategoryNotesPresenter. Despite its name, reloadPages only clears the presenter's selection;
 * MainFragment calls it when the tab stops being the primary page.
 */
package belvotro.clipboard.view.fragment;

import belvotro.clipboard.contract.ClipListContract;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.presenter.CategoryNotesPresenter;
import belvotro.clipboard.notelist.BaseNoteListFragment;

public class PageListFragment extends BaseNoteListFragment {
    /**
     * The fragment is passed as the presenter's view, along with the application context and
     * loader manager.
     */
    public ClipListContract.Presenter createPagePresenter() {
        return new CategoryNotesPresenter(this, getActivity().getApplicationContext(), getLoaderManager());
    }

    public void reloadPages() {
        ((ClipListContract.Presenter) getPresenter()).clearSelection();
    }

    @Override
    public Presenter createPresenter() {
        return createPagePresenter();
    }
}
