/*
 * Backs a list view with a list of File objects that a subclass turns into rows. setFiles swaps
 * the whole list and tells the view to refresh, and counts and lookups then read it, treating a
 * null list as empty. getView asks the subclass to build a row only when no recycled view is
 * offered, but binds the file on every call, so binding code must reset everything a previous file
 * left in a reused row.
 */
package belvotro.clipboard.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.List;

public abstract class FileAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<File> files;

    public FileAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when no list is set or the position is past the end, e.g.
     * position 3 on a list of 3 files.
     */
    public File getItemAt(int position) {
        if (files != null && files.size() > position) {
            return files.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (files != null) return files.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        File item = getItemAt(position);
        // The file's hash code serves as the row id, with 0 for a position that has no file.
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the file from position
        final File item = getItemAt(position);
        if (convertView == null) {
            // Create a new view instance
            convertView = createView(item, parent);
        }
        // Bind the file to view
        bindView(item, convertView);
        return convertView;
    }

    abstract protected View createView(File item, ViewGroup parent);
    abstract protected void bindView(File item, View convertView);

    /**
     * initViews runs inside this constructor, so fields a subclass assigns in its own constructor
     * are not yet set when it runs.
     */
    public static abstract class FileItemHolder {
        protected View itemView;
        public FileItemHolder(View itemView) {
            this.itemView = itemView;
            initViews();
        }
        // called from the constructor once itemView is set
        protected abstract void initViews();
    }
}
