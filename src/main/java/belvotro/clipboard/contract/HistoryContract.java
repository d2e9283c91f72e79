/*
 * Describes a history screen: the View exposes one ListView, the Presenter only restores state
 * from a Bundle, and Contract shows a list of library Action objects.
 */
package belvotro.clipboard.contract;

import android.os.Bundle;
import android.widget.ListView;

import belvotro.clipboard.library.action.Action;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;

import java.util.List;

public interface HistoryContract {

    interface View extends Component {
        ListView getActionList();
    }

    /**
     * restoreState is the only method this Presenter adds to the base library Presenter.
     */
    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void restoreState(Bundle savedInstanceState);
    }

    interface Contract extends MvpView<View, Presenter> {
        /**
         * The entries are library Action objects, not the model's Item objects.
         */
        void showActions(List<Action> actions);
    }
}
