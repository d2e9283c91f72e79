/*
 * Describes a clip picker. The View exposes a ListView of clips, and the presenter restores state
 * from a Bundle and receives each chosen Note. Contract shows the whole clip list at once and can
 * close.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.ListView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface SelectionContract {

    interface View extends Component {
        ListView getClipList();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);

        /**
         * Clips are selected one per call, and close on the contract closes the dialog.
         */
        void onClipSelected(Note clip);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClips(List<Note> clips);

        void close();
    }
}
