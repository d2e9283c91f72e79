package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.SelectionContract;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.adapter.ModelAdapter;
import belvotro.clipboard.library.adapter.ItemHolder;
import belvotro.clipboard.library.presenter.Presenter;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.ViewUtils;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NotesCopyPresenter;

import java.util.List;

/**
 * Dialog listing recent notes. A tapped note goes to the presenter, and dismissing the dialog
 * finishes the host.
 */
public class RecentNotesDialog extends BaseSupportFragment implements AdapterView.OnItemClickListener, SelectionContract.Contract {

    private NoteAdapter adapter;
    private View dialogView;

    @Override
    public Component createComponent() {
        return createRecentNotesView();
    }

    @Override
    public void clearSelection() {
        b();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // c(...) attaches this adapter to the list, so it must exist by then.
        this.adapter = new NoteAdapter(n());
    }

    @Override
    public void showClips(List<Note> clips) {
        adapter.setItems(clips);
    }

    @Override
    public void showToast(int messageResId) {
        ViewUtils.showToast(n(), messageResId);
    }

    @Override
    public View getContentView() {
        return dialogView;
    }

    public SelectionContract.View2 createRecentNotesView() {
        return new RecentNotesView(this);
    }

    public SelectionContract.Presenter createRecentNotesPresenter() {
        return new NotesCopyPresenter(this, n(), w());
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        android.support.v7.app.d.a builder = new android.support.v7.app.d.a(p());

        builder.a(R.string.recent_notes_dialog_title);
        builder.b(R.string.cancel_btn, null);

        // getContentView() returns this view, so it is assigned before the component's list is
        // read below.
        dialogView = p().getLayoutInflater().inflate(R.layout.recent_notes_dialog, null);
        builder.b(dialogView);

        ((SelectionContract.View2) getComponent()).getClipList().setAdapter(adapter);
        ((SelectionContract.View2) getComponent()).getClipList().setOnItemClickListener(this);

        ((SelectionContract.Presenter) getPresenter()).restoreState(k());
        // Presenter state is restored only after the list has both its adapter and its click
        // listener.
        return builder.b();
    }

    @Override
    public Presenter createPresenter() {
        return createRecentNotesPresenter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unlike NoteActionsDialog, there is no argument flag here: any dismissal finishes the
        // host whenever p() is non-null. overridePendingTransition(0, 0) removes the exit
        // animation.
        if (p() != null) {
            p().finish();
            p().overridePendingTransition(0, 0);
        }
    }

    /**
     * The position is passed straight to getItemAt. What a selection does is left entirely to the
     * presenter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SelectionContract.Presenter) getPresenter()).onClipSelected(adapter.getItemAt(position));
    }

    private static class RecentNotesView extends BaseComponent implements SelectionContract.View2 {

        private ListView listView;

        public RecentNotesView(MvpView view) {
            super(view);
        }

        @Override
        public ListView getClipList() {
            return listView;
        }

        @Override
        public void onInit() {
            super.onInit();

            listView = (ListView) findView(R.id.list);
        }

        public static class NoteItemHolder extends ItemHolder {

            TextView titleView;
            TextView bodyView;
            TextView dateView;

            public NoteItemHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void bindViews() {
                titleView = (TextView) itemView.findViewById(R.id.title);
                bodyView = (TextView) itemView.findViewById(R.id.body);
                dateView = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }

    private static class NoteAdapter extends ModelAdapter<Note> {

        NoteAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Note item, ViewGroup parent) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the view to it.
            View view = getInflater().inflate(R.layout.note_item_simple, parent, false);

            RecentNotesView.NoteItemHolder holder = new RecentNotesView.NoteItemHolder(view);
            // bindView reads this tag to find the row's views.
            view.setTag(holder);

            return view;
        }

        @Override
        protected void bindView(Note item, View view) {
            RecentNotesView.NoteItemHolder holder = (RecentNotesView.NoteItemHolder) view.getTag();
            // A view without a holder tag is left showing whatever it already had.
            if (holder != null) {
                // TextUtils.isEmpty treats null as empty, so a null or empty body hides titleView
                // instead of leaving a blank line.
                if (TextUtils.isEmpty(item.getBody())) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setText(item.getBody());
                    // Visibility is set back explicitly, since a view hidden for an empty body may
                    // be bound again to another note.
                    holder.titleView.setVisibility(View.VISIBLE);
                }
                holder.bodyView.setText(item.getTitle());
                holder.dateView.setText(DateFormatter.parseAndFormatRelative(item.getCreatedDatetime(), getContext()));
            }
        }

    }
}
