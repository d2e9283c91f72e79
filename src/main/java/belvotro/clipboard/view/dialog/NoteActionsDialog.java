/*
 * Lists actions in an alert dialog and runs the one the user taps, first requesting a runtime
 * permission when the action names one. onCreate makes the adapter. onCreateDialog wires it to the
 * list and hands the fragment arguments to the presenter, which fills the list through
 * showActions. An action waiting for a permission is kept in selectedAction, saved and restored
 * across recreation, and run from onRequestPermissionsResult once granted. Dismissal can also
 * finish the hosting activity when the arguments ask for it.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.HistoryContract;
import belvotro.clipboard.library.action.Action;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.presenter.ItemPickerPresenter;

import java.util.List;

public class NoteActionsDialog extends BaseSupportFragment<HistoryContract.View, HistoryContract.Presenter> implements AdapterView.OnItemClickListener, HistoryContract.Contract {

    /**
     * Matched in onRequestPermissionsResult to pick out this dialog's own permission requests.
     */
    private final int requestCode = 1;
    /**
     * Bundle key under which the pending action is saved and restored.
     */
    private final String actionKey = "arg_action";
    private ActionAdapter adapter;
    /**
     * Action waiting for a permission grant, or null when nothing is pending.
     */
    private Action selectedAction;
    private View dialogView;

    @Override
    public HistoryContract.View createComponent() {
        return createActionsView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // A denial, or an empty results array from an interrupted request, shows the error
            // toast and leaves the dialog open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With no pending action nothing executes, and dismiss() is skipped as well.
                if (selectedAction != null) {
                    selectedAction.execute();
                    dismiss();
                }
            } else {
                showToast(R.string.action_permissions_error);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateDialog attaches this adapter to the list, so it must exist by then.
        this.adapter = new ActionAdapter(getContext());
    }

    @Override
    public void showActions(List<Action> actions) {
        // Old entries are always cleared. A null list leaves the list empty instead of failing.
        adapter.clear();
        if (actions != null) {
            adapter.addAll(actions);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getContentView() {
        return dialogView;
    }

    public HistoryContract.View createActionsView() {
        return new ActionListView(this);
    }

    public HistoryContract.Presenter createActionsPresenter() {
        // The presenter loads through the activity's support loader manager, so getActivity() must
        // be non-null when it is created.
        return new ItemPickerPresenter(this, getContext(), getActivity().getSupportLoaderManager());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.note_actions_dialog_title);
        builder.setNegativeButton(R.string.cancel_btn, null);

        // Inflated with no parent. getContentView returns this view, so it stays null until this
        // method runs.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.note_actions_layout, null);
        builder.setView(dialogView);

        // The list gets its adapter and click listener before the presenter sees the arguments, so
        // actions shown from then on land in an attached list.
        getComponent().getActionList().setAdapter(adapter);
        getComponent().getActionList().setOnItemClickListener(this);

        getPresenter().restoreState(getArguments());

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // This restores the pending action written by onSaveInstanceState. With no key present,
        // selectedAction keeps its current value.
        if (state != null) {
            if (state.containsKey(actionKey)) {
                selectedAction = (Action) state.getSerializable(actionKey);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no action is pending, which is why onActivityCreated checks containsKey.
        if (selectedAction != null) {
            outState.putSerializable(actionKey, selectedAction);
        }
    }

    @Override
    public HistoryContract.Presenter createPresenter() {
        return createActionsPresenter();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getArguments() must be non-null here. The host is finished with no exit animation only
        // when the boolean "external_dialog" is true, and a missing key reads as false.
        if (getArguments().getBoolean("external_dialog") && getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item runs nothing but still dismisses the dialog.
        Action action = adapter.getItem(position);
        if (action != null) {
            if (action.getSubtitle() != null) {
                // The action's subtitle is used as the permission name. A null subtitle skips the
                // check, so the action runs at once.
                int hasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), action.getSubtitle());
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    // Request the missing permission; the action runs once it is granted
                    if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), action.getSubtitle())) {
                        showToast(R.string.action_permissions_error);
                    }
                    requestPermissions(new String[]{action.getSubtitle()}, requestCode);
                    // Kept so the result override can execute it later. The early return skips dismiss()
                    // while the request is pending.
                    selectedAction = action;
                    return;
                }
            }
            // Reached only when the permission is already granted or none is named. The dialog
            // closes afterwards.
            action.execute();
        }
        dismiss();
    }

    /**
     * Component holding the dialog's ListView, looked up by id in onInit. getActionList returns
     * null until onInit runs.
     */
    public static class ActionListView extends BaseComponent implements HistoryContract.View {

        private ListView listView;

        public ActionListView(MvpView view) {
            super(view);
        }

        @Override
        public ListView getActionList() {
            return listView;
        }

        @Override
        public void onInit() {
            super.onInit();

            listView = (ListView) findView(R.id.list);
        }

        /**
         * View lookups for one action row. ActionAdapter stores it as the row's tag, so recycled
         * rows skip findViewById.
         */
        private static class ActionItemHolder {

            public TextView titleView;
            public TextView descriptionView;
            public ImageView imageView;

            public ActionItemHolder(View itemView) {
                titleView = (TextView) itemView.findViewById(R.id.action_title);
                descriptionView = (TextView) itemView.findViewById(R.id.action_description);
                imageView = (ImageView) itemView.findViewById(R.id.action_image);
            }
        }
    }

    /**
     * Adapter for the dialog's actions, whose contents showActions replaces.
     */
    private static class ActionAdapter extends ArrayAdapter<Action> {

        public ActionAdapter(Context context) {
            // Resource 0 is never inflated, because getView is overridden and inflates its own row
            // layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Action action = getItem(position);
            ActionListView.ActionItemHolder holder;
            // A fresh row gets a new holder stored as its tag, and a recycled row reuses the
            // holder from its tag. Every row passed back must therefore have been created here.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_item, null);
                holder = new ActionListView.ActionItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ActionListView.ActionItemHolder) convertView.getTag();
            }
            holder.titleView.setText(action.getLabel());
            holder.descriptionView.setText(action.getDescription());
            // All three fields are set on every bind, so a recycled row keeps none of the previous
            // action's text or icon.
            holder.imageView.setImageDrawable(action.getIcon());

            return convertView;
        }
    }
}
