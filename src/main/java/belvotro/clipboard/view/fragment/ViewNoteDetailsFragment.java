/*
 * Shows one saved note read-only and turns the user's actions into presenter calls. The presenter
 * gets the activity's intent in onCreate and onLoad in onViewCreated, and it answers through the
 * methods here. showClipWithCategory fills the labels, setFavoriteState sets the action-bar
 * checkbox, and shareNote, printNote, showActions and openEditor pass the note to a share chooser,
 * the web printer, an actions dialog or the edit activity. The favorite checkbox lives in a menu
 * action view, so it exists only once onCreateOptionsMenu has run.
 */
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
import belvotro.clipboard.library.view.BaseFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NoteDetailPresenterImpl;
import belvotro.clipboard.view.dialog.NoteActionsDialog;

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
        // The presenter gets the launching intent before the layout is inflated; onLoad follows
        // later, in onViewCreated.
        getPresenter().onNewIntent(getActivity().getIntent());
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The checkbox lookup has to follow the menu inflation; getFavoriteBox and
        // setFavoriteState only work after it, because the checkbox field is null until then.
        getComponent().inflateMenu(menu);

        // onMenuCreated runs before the change listener is attached, so a setFavoriteState made
        // during it changes the box without calling setFavorite back.
        getPresenter().onMenuCreated();
        getComponent().getFavoriteBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

        getComponent().getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getPresenter().onFabClicked();
            }
        });
        showTitleResource(R.string.title_view_note);
    }

    @Override
    public void shareNote(final Note entity) {
        final Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the note's getTitle(), which is shown in the body label, and the
        // subject is getBody(), which is shown in the title label.
        shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, entity.getBody());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_dialog_title)));
    }

    @Override
    public void showClipWithCategory(final Note note, final Category category) {
        // A null or empty getBody() hides the title label with GONE, so it takes no space;
        // otherwise the label shows that text.
        if (note.getBody() != null && note.getBody().length() > 0) {
            getComponent().getTitleLabel().setText(note.getBody());
            getComponent().getTitleLabel().setVisibility(View.VISIBLE);

        } else {
            getComponent().getTitleLabel().setVisibility(View.GONE);
        }

        getComponent().getBodyLabel().setText(note.getTitle());
        getComponent().getDateLabel().setText(DateFormatter.parseAndFormatRelative(note.getCreatedDatetime(), getContext()));
        // With no category, the category label keeps whatever text it already had.
        if (category != null) {
            getComponent().getCategoryLabel().setText(category.getName());
        }
    }

    @Override
    public void printNote(final String title, final String body) {
        WebPrinter printer = new WebPrinter(getContext());
        // body is passed before title into the print template resource.
        printer.printStringResource(R.string.print_template, body, title);

    }

    @Override
    public void setFavoriteState(final boolean isFavorite) {
        getComponent().getFavoriteBox().setChecked(isFavorite);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_edit:
                ((ItemInfoContract.Presenter) getPresenter()).onEditClicked();
                break;

            case R.id.menu_item_copy_and_close:
                // Copy-and-close passes true and plain copy passes false; the flag is all that
                // tells the two apart.
                getPresenter().onCopyClicked(true);
                break;

            case R.id.menu_item_copy:
                getPresenter().onCopyClicked(false);
                break;

            case R.id.menu_item_print:
                getPresenter().onPrintClicked();
                break;

            case R.id.menu_item_share:
                ((ItemInfoContract.Presenter) getPresenter()).onShareClicked();
                break;
        }
        // Every item, handled or not, also reaches super, and super's result is what gets
        // returned.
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
     * Holds the note screen's views; all of them except the favorite checkbox are found in onInit
     * from the fragment layout.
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
            // Neither the menu item nor its action view is checked for null, so the menu resource
            // must declare both.
            MenuItem checkMenuItem = menu.findItem(R.id.action_favorite_checkbox);
            View actionChekbox = checkMenuItem.getActionView();
            favoriteCheckbox = (AppCompatCheckBox) actionChekbox.findViewById(R.id.favorite_checkbox);
        }

        @Override
        public TextView getTitleLabel() {
            return titleView;
        }

        @Override
        public TextView getCategoryLabel() {
            return categoryTitleView;
        }

        @Override
        public TextView getDateLabel() {
            return datetimeView;
        }

        @Override
        public TextView getBodyLabel() {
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
    public void showActions(final Note note) {
        Bundle args = new Bundle();
        // The note travels to the dialog serialized in its arguments under the key entity.
        args.putSerializable("entity", note);
        NoteActionsDialog dialog = new NoteActionsDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "note_action_dialog");
    }

    @Override
    public void openEditor(final Note note) {
        final Intent intent = new Intent(getActivity(), EditNoteActivity.class);
        // The note goes to EditNoteActivity as the note_entity extra.
        intent.putExtra("note_entity", note);
        startActivity(intent);
    }
}
