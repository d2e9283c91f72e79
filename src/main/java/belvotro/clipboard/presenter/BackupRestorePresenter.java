/*
 * Lets the user browse external storage for folders and backup files, write a gzip-compressed JSON
 * backup of app data into a folder, and restore app data from a chosen backup file. The current
 * folder lives in path, and a file-list loader reads it only when the loader is created, so moving
 * to another folder restarts the loader. Saved state carries the path across recreation. Backup
 * and restore each run on a new thread as a NotificationTask, which reports progress in one
 * notification and sends the resulting string resource to a ToastHandler to show as a toast. mode,
 * taken from the creation arguments, decides whether opening a backup file starts a restore.
 */
package belvotro.clipboard.presenter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.Loader;
import android.widget.Toast;

import belvotro.clipboard.MainActivity;
import belvotro.clipboard.R;
import belvotro.clipboard.contract.FileBrowserContract;
import belvotro.clipboard.library.backup.BackupSerializer;
import belvotro.clipboard.library.loader.FileListLoader;
import belvotro.clipboard.library.presenter.BasePresenter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter that supports backup and restore operations for data.
 */
public class BackupRestorePresenter extends BasePresenter<FileBrowserContract.Contract>
        implements LoaderManager.LoaderCallbacks<List<File>>, FileBrowserContract.Presenter {

    /**
     * Read from "arg_mode" in onCreate. It defaults to 1 when arguments exist without that key and
     * stays 0 when there are no arguments. Only the value 2 lets openFile start a restore, and the
     * value is passed back to the view after every load.
     */
    private int mode;
    private int loaderId = 88900;
    /**
     * Starts at the external storage root. onCreate and restoreState replace it from "arg_path",
     * and onSaveInstanceState writes it back under that key, so browsing resumes in the same
     * folder.
     */
    private String path;

    public BackupRestorePresenter(FileBrowserContract.Contract view, Context context,
                                  LoaderManager fragmentManager) {
        super(view, context, fragmentManager);
        this.path = Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void restoreState(Bundle args) {
        if (args != null && args.containsKey("arg_path")) {
            path = args.getString("arg_path");
        }
        // initLoader keeps an existing loader with this id, so a loader that survived recreation
        // is reused rather than rebuilt.
        getLoaderManager().initLoader(loaderId, args, this);
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        getView().showFiles(null);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        getView().showFiles(data);
        getView().onItemSelected(mode);
        try {
            // The canonical form resolves "." and ".." segments. If resolving fails, showPath is
            // skipped for this load.
            getView().showPath(new File(path).getCanonicalPath());
        } catch (IOException ignored) {
        }
    }

    @Override
    public void openFile(File file) {
        if (file.isDirectory()) {
            if (file.canRead()) {
                try {
                    // If canonicalisation fails, path keeps its previous value, and the restart
                    // below lists that folder again.
                    path = new File(file.getPath()).getCanonicalPath();
                } catch (IOException ignored) {
                }
                // A restart is needed because BackupFileLoader takes the path in its constructor;
                // initLoader would keep the loader built for the previous folder.
                getLoaderManager().restartLoader(loaderId, null, this);
            } else {
                getView().showToast(R.string.read_path_error);
            }
        }
        // Mode 2 selects a backup file to restore
        if (mode == 2 && file.getName().endsWith("cmb")) {
            restore(file);
        }
    }

    public FileListLoader createLoader(int id, Bundle args) {
        if (id == loaderId) {
            return new BackupFileLoader(getContext(), path, new BackupFileFilter());
        }
        return null;
    }

    @Override
    public void selectFile(File file) {
        // With no file given, the backup goes into the folder currently shown. A plain file given
        // here is still used as the target folder, so creating the output inside it fails and the
        // task reports backup_failed.
        if (file == null)
            file = new File(path);

        // The handler is built on the calling thread, so its toasts run on that thread's looper.
        // The task gets only the application context.
        ToastHandler handler = new ToastHandler(getContext());
        BackupTask task = new BackupTask(file, getContext().getApplicationContext(), handler);
        new Thread(task).start();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("arg_path", path);
    }

    public void restore(File file) {
        ToastHandler handler = new ToastHandler(getContext());
        RestoreTask task = new RestoreTask(file, getContext().getApplicationContext(), handler);
        new Thread(task).start();
        getView().refresh();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        if (args != null) {
            mode = args.getInt("arg_mode", 1);
            if (args.containsKey("arg_path")) {
                path = args.getString("arg_path");
            }
        }
    }

    /**
     * Treats msg.what as a string resource id and shows it as a short toast on the looper of the
     * thread that constructed the handler.
     */
    private static class ToastHandler extends Handler {

        private Context context;

        ToastHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, msg.what, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Base for both worker runnables. showStart must run first because it creates the manager and
     * builder that updateProgress and showResult use. Backup and restore share notification id 10,
     * so a later task replaces the earlier one's notification.
     */
    private static abstract class NotificationTask implements Runnable {

        protected Context context;
        File file;
        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        int notificationId = 10;
        ToastHandler handler;

        NotificationTask(File file, Context context, ToastHandler handler) {
            this.file = file;
            this.context = context;
            this.handler = handler;
        }

        void updateProgress(int progress) {
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        void showStart(int title, int text) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentTitle(context.getString(title))
                    .setContentText(context.getString(text))
                    .setSmallIcon(R.drawable.ic_notification_backup);
            notificationBuilder.setProgress(100, 10, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        /**
         * A maximum of 0 removes the progress bar. Tapping the notification opens MainActivity,
         * and the flags reuse an instance already on top instead of stacking a new one. The same
         * string id is then sent to the handler as a toast.
         */
        void showResult(int text) {
            notificationBuilder.setContentText(context.getString(text))
                    .setProgress(0, 0, false);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());

            handler.sendMessage(handler.obtainMessage(text));
        }
    }

    private static class RestoreTask extends NotificationTask {

        RestoreTask(File file, Context context, ToastHandler handler) {
            super(file, context, handler);
        }

        @Override
        public void run() {
            // Progress goes to 10 at start, 30 once the gzip stream is open and 60 after the whole
            // file is read; then the result replaces the bar.
            showStart(R.string.restore_start_title, R.string.restore_start_conntent);
            BackupSerializer serializer = new BackupSerializer();
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(fileInputStream));
                BufferedReader reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                StringBuilder buffer = new StringBuilder();
                String line;
                updateProgress(30);
                // The entire decompressed file is held in memory as one string. The re-added
                // newlines are whitespace to the JSON parser.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line).append('\n');
                }
                reader.close();
                gzipInputStream.close();

                updateProgress(60);
                JSONObject jsonObject = new JSONObject(buffer.toString());
                serializer.importBackup(context, jsonObject);
                showResult(R.string.restore_completed);
            } catch (IOException | JSONException | OperationApplicationException | RemoteException e) {
                showResult(R.string.restore_failed);
            }
        }
    }

    private static class BackupTask extends NotificationTask {

        BackupTask(File file, Context context, ToastHandler handler) {
            super(file, context, handler);
        }

        @Override
        public void run() {
            showStart(R.string.backup_start_title, R.string.backup_start_conntent);
            BackupSerializer serializer = new BackupSerializer();
            try {
                JSONObject jsonObject = serializer.exportBackup(context);
                updateProgress(40);

                // The name is "backup_" plus local time as year-month-day, underscore,
                // hour-minute-second, then ".cmb", the ending that the filter and openFile look
                // for. Two backups into one folder within the same second get the same name, and
                // the second overwrites the first.
                String dateOutput = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File backupFile = new File(file.getCanonicalFile(), "backup_" + dateOutput + ".cmb");
                try (FileOutputStream fileOutputStream = new FileOutputStream(backupFile)) {
                    updateProgress(60);
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(fileOutputStream);
                    gzipOutputStream.write(jsonObject.toString().getBytes());
                    // finish writes the gzip trailer so the file can be decompressed by
                    // RestoreTask.
                    gzipOutputStream.finish();
                    gzipOutputStream.close();
                    updateProgress(90);
                    fileOutputStream.close();
                }
                showResult(R.string.backup_completed);
            } catch (JSONException | IOException e) {
                showResult(R.string.backup_failed);
            }
        }
    }

    /**
     * Accepts only entries the app can both read and write: every such folder, so browsing can go
     * deeper, and files whose path ends in "cmb".
     */
    private static class BackupFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            if (file.canRead() && file.canWrite()) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    return file.getAbsolutePath().endsWith("cmb");
                }
            }
            return false;
        }
    }

    private static class BackupFileLoader extends FileListLoader {

        BackupFileLoader(Context context, String path, FileFilter fileFilter) {
            super(context, path, fileFilter);
        }
    }
}
