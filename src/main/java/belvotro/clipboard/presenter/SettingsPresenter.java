/*
 * Handles the overlay-permission dialog. Confirming asks the view to open the overlay permission
 * settings. Cancelling turns off the opt_show_confirmation preference, which makes
 * MainMenuPresenter.checkOverlayPermission return before it can prompt again.
 */
package belvotro.clipboard.presenter;

import android.content.Context;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.DialogContract;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Preferences;

public class SettingsPresenter extends BasePresenter<DialogContract.Contract> implements DialogContract.Presenter {

    public SettingsPresenter(DialogContract.Contract view, Context context) {
        super(view, context);
    }

    @Override
    public void onConfirm() {
        getView().openOverlayPermissionSettings();
    }

    @Override
    public void onCancel() {
        Preferences pref = new Preferences(getContext());
        pref.setBoolean(R.string.opt_show_confirmation, false);
    }

}
