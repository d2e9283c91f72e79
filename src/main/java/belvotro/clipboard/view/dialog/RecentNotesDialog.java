/*
 * Lists recent notes in an alert dialog and hands the tapped note to the presenter. onCreate makes
 * the adapter. onCreateDialog inflates the layout, wires the list and gives the presenter the
 * fragment arguments, and the presenter fills the list through showClips. Any dismissal, including
 * close(), finishes the hosting activity.
 */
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
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.ViewUtils;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.presenter.NotesCopyPresenter;

import java.util.List;

public class RecentNotesDialog extends BaseSupportFragment<SelectionContract.View, SelectionContract.Presenter> implements AdapterView.OnItemClickListener, SelectionContract.Contract {

    private NoteAdapter adapter;
    private View dialogView;

    @Override
    public SelectionContract.View createComponent() {
        return createRecentNotesView();
    }

    @Override
    public void close() {
        // dismiss() leads to onDismiss, which also finishes the host activity.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog attaches this adapter to the list, so it must exist by then.
        this.adapter = new NoteAdapter(getContext());
    }

    @Override
    public void showClips(List<Note> clips) {
        adapter.setItems(clips);
    }

    @Override
    public void showToast(int messageResId) {
        // Toasts use the fragment's context, so it must be attached when this is called.
        ViewUtils.showToast(getContext(), messageResId);
    }

    @Override
    public View getContentView() {
        return dialogView;
    }

    public SelectionContract.View createRecentNotesView() {
        return new RecentNotesView(this);
    }

    public SelectionContract.Presenter createRecentNotesPresenter() {
        // The presenter gets this fragment's own loader manager, whereas NoteActionsDialog passes
        // the activity's.
        return new NotesCopyPresenter(this, getContext(), getLoaderManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.recent_notes_dialog_title);
        builder.setNegativeButton(R.string.cancel_btn, null);

        // getContentView returns this view, so it is null until this method runs.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.recent_notes_dialog, null);
        builder.setView(dialogView);

        // The list gets its adapter and click listener before the presenter sees the arguments, so
        // notes shown from then on land in an attached list.
        getComponent().getClipList().setAdapter(adapter);
        getComponent().getClipList().setOnItemClickListener(this);

        getPresenter().restoreState(getArguments());
        return builder.create();
    }

    @Override
    public SelectionContract.Presenter createPresenter() {
        return createRecentNotesPresenter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unlike NoteActionsDialog, there is no argument flag here: any dismissal finishes the
        // host whenever getActivity() is non-null. overridePendingTransition(0, 0) removes the exit
        // animation.
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * The note at the tapped position goes to the presenter. The dialog does not close itself
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SelectionContract.Presenter) getPresenter()).onClipSelected(adapter.getItemAt(position));
    }

    /**
     * Component holding the notes ListView, found by id in onInit. getClipList returns null until
     * then.
     */
    private static class RecentNotesView extends BaseComponent implements SelectionContract.View {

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

        /**
         * Holds the three text views of one note row, looked up in itemView by initViews.
         */
        public static class NoteItemHolder extends ModelAdapter.ItemHolder {

            TextView titleView;
            TextView bodyView;
            TextView dateView;

            public NoteItemHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void initViews() {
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
        protected View createView(Note item, ViewGroup parent) {
            // Inflated against the parent without attaching, so the list's layout params apply.
            // The holder is stored as the tag for bindView to read back.
            View view = getInflater().inflate(R.layout.note_item_simple, parent, false);

            RecentNotesView.NoteItemHolder holder = new RecentNotesView.NoteItemHolder(view);
            view.setTag(holder);

            return view;
        }

        @Override
        protected void bindView(Note item, View view) {
            RecentNotesView.NoteItemHolder holder = (RecentNotesView.NoteItemHolder) view.getTag();
            // A view with no holder tag is left unbound.
            if (holder != null) {
                // The first text view shows the note body and is hidden when the body is null or
                // empty. The second shows the note title.
                if (TextUtils.isEmpty(item.getBody())) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setText(item.getBody());
                    // Visibility is set back explicitly because a reused row may have been hidden
                    // for an earlier note with no body.
                    holder.titleView.setVisibility(View.VISIBLE);
                }
                holder.bodyView.setText(item.getTitle());
                // The creation datetime goes through DateFormatter with the adapter's context
                // before it is shown.
                holder.dateView.setText(DateFormatter.parseAndFormatRelative(item.getCreatedDatetime(), getContext()));
            }
        }

    }
}
