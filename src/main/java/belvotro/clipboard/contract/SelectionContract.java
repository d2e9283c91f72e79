package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.ListView;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.base.BaseView;
import belvotro.clipboard.model.Item;

import java.util.List;

public interface SelectionContract {

    interface View extends BaseView {
        ListView getClipList();
    }

    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);

        /**
         * Clips are selected one per call, and clearSelection on the contract drops the whole
         * selection.
         */
        void onClipSelected(Item clip);
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClips(List<Item> clips);

        void clearSelection();
    }
}
