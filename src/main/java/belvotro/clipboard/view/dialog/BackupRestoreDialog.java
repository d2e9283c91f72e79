/*
 * Shows a file browser inside an alert dialog for backing up to a file or restoring from one.
 * onCreateDialog inflates the layout, attaches a FileListAdapter to the list and hands the
 * fragment arguments to a BackupRestorePresenter through restoreState. showPath, showFiles and
 * onItemSelected are the view calls that fill the path label, the file list and the message. Row
 * taps go to the presenter's openFile, the OK button (added only when arg_mode is 1) calls
 * selectFile, and refresh closes the dialog.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.FileBrowserContract;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.presenter.BackupRestorePresenter;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Backup restore dialog
 *
 */
public class BackupRestoreDialog extends BaseSupportFragment<FileBrowserContract.View, FileBrowserContract.Presenter>
        implements FileBrowserContract.Contract,
        DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * The component comes from createBackupView, so the contract view is a BackupView whose labels
     * and list are found by id.
     */
    @Override
    public FileBrowserContract.View createComponent() {
        return createBackupView();
    }

    /**
     * Here refresh only dismisses the dialog; nothing is reloaded.
     */
    @Override
    public void refresh() {
        dismiss();
    }

    /**
     * Renders each File as a row with an icon, its name, and a line holding its size or entry
     * count plus its relative modification time.
     */
    private static class FileListAdapter extends belvotro.clipboard.library.adapter.FileAdapter {

            FileListAdapter(Context context) {
                super(context);
            }

            /**
             * Icon choice checks for a directory first, then the name suffix: a folder gets
             * ic_folder, a name such as notes.cmb gets ic_arc, and anything else gets ic_file. The
             * suffix test is case-sensitive, so NOTES.CMB falls through to ic_file.
             */
            int iconFor(File file) {
                if (file.isDirectory())
                    return R.drawable.ic_folder;

                String path = file.getName();
                if (path.endsWith("cmb"))
                    return R.drawable.ic_arc;

                return R.drawable.ic_file;
            }

        @Override
        protected View createView(File item, ViewGroup parent) {
            // The row is inflated with attachToRoot false so the ListView adds it itself, and the
            // holder is stored in the tag for bindView to reuse.
            View view = getInflater().inflate(R.layout.file_item, parent, false);
            view.setTag(new FileViewHolder(view));
            return view;

        }

        @Override
        protected void bindView(File item, View view) {
            // A view without a holder tag is skipped and keeps its old contents.
            FileViewHolder holder = (FileViewHolder) view.getTag();
            if (holder != null) {
                StringBuilder builder = new StringBuilder("");
                String info;
                if (item.isDirectory()) {
                    // File.list() returns null when the directory can't be read, and that case is
                    // shown as a count of 0.
                    String files[] = item.list();
                    int size = files != null ? files.length : 0;
                    info = getContext().getString(R.string.files_count, size);
                } else {
                    // For a plain file, the byte length is turned into a short human-readable
                    // size.
                    info = Formatter.formatShortFileSize(getContext(), item.length());
                }
                builder.append(info);

                try {
                    // A lastModified of 0 means the time is unknown, so the date part is left out.
                    // Any exception thrown while formatting also leaves the line with only the
                    // size or count.
                    long timestamp = item.lastModified();
                    if (timestamp > 0){
                        Date date = new Date(timestamp);
                        String modified = DateFormatter.formatRelative(date, getContext());
                        builder.append(" | ").append(modified);
                    }
                } catch (Exception ignored) {}

                // The finished line reads as the size or count, then " | ", then the relative
                // date.
                holder.infoView.setText(builder);
                holder.labelView.setText(item.getName());
                holder.iconView.setImageResource(iconFor(item));
            }
        }
    }

    /**
     * Holds the three row widgets so bindView does not repeat findViewById calls.
     */
    private static class FileViewHolder extends belvotro.clipboard.library.adapter.FileAdapter.FileItemHolder {

        ImageView iconView;

        TextView labelView;
        TextView infoView;

        public FileViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (TextView) itemView.findViewById(R.id.label);
            infoView = (TextView) itemView.findViewById(R.id.add_info);
        }
    }

    /**
     * Looks up the message, path and list widgets by id in onInit. The getters map across the ids:
     * getPathLabel returns the message view and getEmptyLabel returns the path view, which is what
     * onItemSelected and showPath write into.
     */
    private static class BackupView extends BaseComponent implements FileBrowserContract.View {

        private TextView messageView;
        private TextView pathView;
        private ListView listView;

        public BackupView(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public TextView getPathLabel() {
            return messageView;
        }

        @Override
        public TextView getEmptyLabel() {
            return pathView;
        }

        @Override
        public ListView getFileList() {
            return listView;
        }

        @Override
        public void onInit() {
            super.onInit();
            messageView = (TextView) findView(R.id.message);
            pathView = (TextView) findView(R.id.path);
            listView = (ListView) findView(R.id.list);
        }
    }

    /**
     * The layout is inflated in onCreateDialog, and getContentView returns null until then.
     */
    private View contentView;

    private FileListAdapter fileAdapter;

    @Override
    public View getContentView() {
        return contentView;
    }

    public FileBrowserContract.View createBackupView() {
        return new BackupView(this);
    }

    public FileBrowserContract.Presenter createBackupPresenter() {
        // The presenter receives this fragment as its view contract, along with the context and
        // the fragment's loader manager.
        return new BackupRestorePresenter(this, getContext(), getLoaderManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before onCreateDialog attaches it to the list, so showFiles
        // always has an adapter to fill.
        fileAdapter = new FileListAdapter(getContext());
    }

    @Override
    public void showPath(String path) {
        // The path text goes into the view with id path, reached through getEmptyLabel.
        getComponent().getEmptyLabel().setText(path);
    }

    @Override
    public void showFiles(List<File> files) {
        fileAdapter.setFiles(files);
    }

    /**
     * The message text goes into the view with id message, reached through getPathLabel.
     */
    @Override
    public void onItemSelected(int mode) {
        // mode 1 is backup, anything else is restore
        if(mode == 1)
            getComponent().getPathLabel().setText(R.string.message_backup);
        else
            getComponent().getPathLabel().setText(R.string.message_restore);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore is the default, with the title restore_from_file and only a Cancel button. With
        // arg_mode 1, the title changes to backup_to_file and an OK button routed to onClick is
        // added. Missing arguments also mean restore.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.restore_from_file);
        builder.setNegativeButton(R.string.cancel_btn, null);
        if(getArguments() != null && getArguments().getInt("arg_mode") == 1) {
            builder.setPositiveButton(R.string.ok_btn, this);
            builder.setTitle(R.string.backup_to_file);
        }

        // The layout is inflated and stored before getComponent() is queried below. getContentView
        // returns null until this assignment.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.backup_dialog, null);
        builder.setView(contentView);

        ListView listView = getComponent().getFileList();
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);

        // The arguments go to the presenter only after the adapter and click listener are set, so
        // any files shown afterwards land in a fully wired list.
        getPresenter().restoreState(getArguments());

        return builder.create();
    }

    @Override
    public FileBrowserContract.Presenter createPresenter() {
        return createBackupPresenter();
    }

    /**
     * The button index is ignored, and OK passes null to selectFile.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ((FileBrowserContract.Presenter) getPresenter()).selectFile(null);
    }

    /**
     * Position i indexes the adapter's current files, and the File at that position is passed to
     * openFile.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((FileBrowserContract.Presenter) getPresenter()).openFile(fileAdapter.getItemAt(i));
    }
}
