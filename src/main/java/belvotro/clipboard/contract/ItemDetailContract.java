/*
 * Declares a minimal detail contract: View and Presenter add nothing, Contract only shows one
 * Note, and Presenter is bounded by this Contract.
 */
package belvotro.clipboard.contract;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Note;

public interface ItemDetailContract {

    interface View extends Component {

    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {

    }

    interface Contract extends MvpView<View, Presenter> {
        void showItem(Note item);
    }
}
