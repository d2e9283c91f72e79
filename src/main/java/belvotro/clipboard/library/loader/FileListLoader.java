/*
 * Lists the entries of one directory in the background, optionally filtered, and adds a parent
 * entry unless the directory is the filesystem root. Directories sort before files, and within
 * each group the entries are ordered by case-insensitive name. The listing is cached and delivered
 * again on restart. A fresh listing runs only when nothing is cached or the content was flagged as
 * changed; this class registers no observer of its own.
 */
package belvotro.clipboard.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListLoader extends AsyncTaskLoader {

    private List<File> files;

    private FileFilter filter;

    private String directory;

    public FileListLoader(Context context, String directory, FileFilter filter) {
        super(context);
        this.directory = directory + "/";
        this.filter = filter;
    }

    public List<File> loadItems() {
        File dir = new File(this.directory);

        // Falls back to an empty array if the directory can't be listed
        File[] array = new File[0];
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // leaves the empty array in place.
        File[] result = (this.filter != null) ? dir.listFiles(this.filter) : dir.listFiles();
        if (result != null) {
            array = result;
        }

        List<File> files = new ArrayList<File>(Arrays.asList(array));

        // Adds ".." to navigate up to the parent directory if we're not at the root.
        if (!dir.getPath().equals("/")) {
            // The entry's name is "..", and because '.' sorts before digits and letters it usually
            // comes first among the directories.
            files.add(0, new File(this.directory + "/../"));
        }

        // Sorts alphabetical with directories first.
        Collections.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                } else {
                    // Lowercasing makes "b.txt" sort before "C.txt", although an uppercase-first
                    // comparison would put "C.txt" first.
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            }
        });

        return files;
    }

    public void setResult(List<File> result) {
        if (isReset()) {
            return;
        }
        files = result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public void deliverResult(Object o) {
        setResult((List<File>) o);
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    @Override
    protected void onStartLoading() {
        if (files != null) {
            setResult(files);
        }
        if (takeContentChanged() || files == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Dropping the cache after a reset forces the next start to list the directory again.
        super.onReset();
        onStopLoading();
        files = null;
    }
}
