package belvotro.clipboard.contract;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;

public interface DialogContract {

    interface View extends Component {

    }

    /**
     * Confirm and cancel are the only callbacks, and openOverlayPermissionSettings takes no
     * argument.
     */
    interface Presenter extends belvotro.clipboard.library.presenter.Presenter {
        void onConfirm();

        void onCancel();
    }

    interface Contract extends MvpView<View, Presenter> {
        void openOverlayPermissionSettings();
    }
}
