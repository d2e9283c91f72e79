package belvotro.clipboard.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import belvotro.clipboard.EditNoteActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.contract.ItemInfoContract;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.WebPrinter;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NoteDetailPresenterImpl;
import belvotro.clipboard.view.dialog.NoteActionsDialog;

/**
 * Read-only note screen. Menu items, the favourite checkbox and the floating button all forward to
 * an ItemInfoContract.Presenter.
 */
public class ViewNoteDetailsFragment extends BaseFragment<ItemInfoContract.View, ItemInfoContract.Presenter> implements ItemInfoContract.Contract {

    @Override
    public ItemInfoContract.View createComponent() {
        return createView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_note_details_view, container, false);
        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ItemInfoContract.Presenter) getPresenter()).onNewIntent(getActivity().getIntent());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_note, menu);
        // After this, inflateMenu takes favoriteCheckbox from the menu's action view.
        // getFavoriteBox returns null until then, so the listener can only be attached here.
        super.onCreateOptionsMenu(menu, inflater);
        ((ItemInfoContract.View) getComponent()).inflateMenu(menu);

        ((ItemInfoContract.Presenter) getPresenter()).onEditClicked();
        ((ItemInfoContract.View) getComponent()).getFavoriteBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                ((ItemInfoContract.Presenter) getPresenter()).setFavorite(b);
            }
        });

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ItemInfoContract.Presenter) getPresenter()).onLoad();

        ((ItemInfoContract.View) getComponent()).getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((ItemInfoContract.Presenter) getPresenter()).onDeleteClicked();
            }
        });
        showTitleResource(R.string.title_view_note);
    }

    @Override
    public void showClip(final Note entity) {
        // Plain-text share intent. The chooser makes the user pick a target each time instead of
        // using a remembered default.
        final Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, entity.getBody());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_dialog_title)));
    }

    @Override
    public void showClipWithCategory(final Note note, final Category category) {
        // An empty or null body hides the label with GONE, so it takes no space in the layout.
        if (note.getBody() != null && note.getBody().length() > 0) {
            ((ItemInfoContract.View) getComponent()).getContentLabel().setText(note.getBody());
            ((ItemInfoContract.View) getComponent()).getContentLabel().setVisibility(View.VISIBLE);

        } else {
            ((ItemInfoContract.View) getComponent()).getContentLabel().setVisibility(View.GONE);
        }

        ((ItemInfoContract.View) getComponent()).getCountLabel().setText(note.getTitle());
        ((ItemInfoContract.View) getComponent()).getSourceLabel().setText(DateFormatter.parseAndFormatRelative(note.getCreatedDatetime(), getContext()));
        // With no category, the date label keeps whatever text it already had.
        if (category != null) {
            ((ItemInfoContract.View) getComponent()).getDateLabel().setText(category.getName());
        }
    }

    @Override
    public void showDetails(final String title, final String body) {
        WebPrinter printer = new WebPrinter(getContext());
        // body and title are handed to R.string.print_template in that order.
        printer.printStringResource(R.string.print_template, body, title);

    }

    @Override
    public void setFavoriteState(final boolean isFavorite) {
        ((ItemInfoContract.View) getComponent()).getFavoriteBox().setChecked(isFavorite);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_edit:
                ((ItemInfoContract.Presenter) getPresenter()).onReminderClicked();
                break;

            case R.id.menu_item_copy_and_close:
                ((ItemInfoContract.Presenter) getPresenter()).setArchived(true);
                break;

            case R.id.menu_item_copy:
                ((ItemInfoContract.Presenter) getPresenter()).setArchived(false);
                break;

            case R.id.menu_item_print:
                ((ItemInfoContract.Presenter) getPresenter()).onShareClicked();
                break;

            case R.id.menu_item_share:
                ((ItemInfoContract.Presenter) getPresenter()).onCopyClicked();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public ItemInfoContract.Presenter newPresenter() {
        return new NoteDetailPresenterImpl(this, getContext());
    }

    @Override
    public ItemInfoContract.Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Widgets are looked up in onInit, except favoriteCheckbox, which only exists once the options
     * menu has been inflated.
     */
    public static class ViewNoteViewImpl extends BaseComponent implements ItemInfoContract.View {

        private TextView titleView;
        private TextView categoryTitleView;
        private TextView datetimeView;
        private TextView bodyView;
        private AppCompatCheckBox favoriteCheckbox;
        private FloatingActionButton fabButton;


        public ViewNoteViewImpl(final MvpView pview) {
            super(pview);
        }

        @Override
        public void inflateMenu(final Menu menu) {
            // findItem returns null unless menu_view_note was inflated into this menu first, as
            // the caller does.
            MenuItem checkMenuItem = menu.findItem(R.id.action_favorite_checkbox);
            View actionChekbox = checkMenuItem.getActionView();
            favoriteCheckbox = (AppCompatCheckBox) actionChekbox.findViewById(R.id.favorite_checkbox);
        }

        @Override
        public TextView getContentLabel() {
            return titleView;
        }

        @Override
        public TextView getDateLabel() {
            return categoryTitleView;
        }

        @Override
        public TextView getSourceLabel() {
            return datetimeView;
        }

        @Override
        public TextView getCountLabel() {
            return bodyView;
        }

        @Override
        public AppCompatCheckBox getFavoriteBox() {
            return favoriteCheckbox;
        }

        @Override
        public FloatingActionButton getFab() {
            return fabButton;
        }

        @Override
        public void onInit() {
            titleView = (TextView) findView(R.id.note_title);
            categoryTitleView = (TextView) findView(R.id.note_category_title);
            datetimeView = (TextView) findView(R.id.note_datetime);
            bodyView = (TextView) findView(R.id.note_body);
            fabButton = (FloatingActionButton) findView(R.id.fab_btn);
        }
    }

    public ItemInfoContract.View createView() {
        return new ViewNoteViewImpl(this);
    }

    @Override
    public void showClipMoved(final Note note) {
        Bundle args = new Bundle();
        // putSerializable only accepts a Serializable, so Note must stay Serializable for this to
        // compile.
        args.putSerializable("entity", note);
        NoteActionsDialog dialog = new NoteActionsDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "note_action_dialog");
    }

    @Override
    public void showClipCopied(final Note note) {
        final Intent intent = new Intent(getActivity(), EditNoteActivity.class);
        intent.putExtra("note_entity", note);
        startActivity(intent);
    }
}
