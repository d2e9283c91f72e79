/*
 * Opens the note actions dialog for a note that comes in through the launching intent. onCreate
 * hands the intent to a ShareIntentPresenter, and the contract callback showItem shows
 * NoteActionsDialog for the Note it receives. ActionsScreenImpl is an empty view component that
 * only fills the base activity's view type.
 */
package belvotro.clipboard;

import android.os.Bundle;

import belvotro.clipboard.contract.ItemDetailContract;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.BaseActivity;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.ShareIntentPresenter;
import belvotro.clipboard.view.dialog.NoteActionsDialog;

public class ActionsActivity extends BaseActivity<ItemDetailContract.View, ItemDetailContract.Presenter> implements ItemDetailContract.Contract {
    @Override
    public void showItem(Note item) {
        // The argument keys "entity" and "external_dialog" must match the keys NoteActionsDialog
        // reads, and the Note travels as a Serializable.
        Bundle params = new Bundle();
        params.putSerializable("entity", item);
        params.putBoolean("external_dialog", true);
        NoteActionsDialog noteDetailsDialog = new NoteActionsDialog();
        noteDetailsDialog.setArguments(params);
        noteDetailsDialog.show(getSupportFragmentManager(), "note_action_dialog");
    }

    @Override
    public ItemDetailContract.View createComponent() {
        return new ActionsScreenImpl(this);
    }

    @Override
    public ItemDetailContract.Presenter createPresenter() {
        return new ShareIntentPresenter(this, getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter gets the intent only after the base onCreate has done its setup.
        super.onCreate(savedInstanceState);
        ((ItemDetailContract.Presenter) getPresenter()).onNewIntent(getIntent());
    }

    private static class ActionsScreenImpl extends BaseComponent implements ItemDetailContract.View {
        public ActionsScreenImpl(MvpView mvpView) {
            super(mvpView);
        }
    }
}
