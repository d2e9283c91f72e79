/*
 * Describes a file browser whose View exposes a file ListView, a path label and an empty label.
 * The presenter receives java.io.File objects for selecting and opening. Contract shows a path
 * string and a File list, and onItemSelected takes a list position.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;

import java.io.File;
import java.util.List;

public interface FileBrowserContract {

    interface View extends Component {
        ListView getFileList();

        TextView getPathLabel();

        TextView getEmptyLabel();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);

        void selectFile(File file);

        void openFile(File file);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showPath(String path);

        void refresh();

        void onItemSelected(int position);

        void showFiles(List<File> files);
    }
}
