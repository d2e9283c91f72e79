/*
 * Asks the user whether to grant the draw-over-other-apps permission and passes the answer to the
 * presenter through onConfirm or onCancel. openOverlayPermissionSettings opens the system settings
 * screen for this app's overlay permission. The view component adds nothing to the base component,
 * since this dialog has no inflated content.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import belvotro.clipboard.R;
import belvotro.clipboard.contract.DialogContract;
import belvotro.clipboard.library.view.BaseSupportFragment;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.presenter.SettingsPresenter;

public class OverlayPermissionDialog extends BaseSupportFragment<DialogContract.View, DialogContract.Presenter> implements DialogContract.Contract {

    @Override
    public DialogContract.View createComponent() {
        return createOverlayView();
    }

    @Override
    public void openOverlayPermissionSettings() {
        // The overlay settings action exists only from API 23 (M), so on older versions this call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package URI points the settings screen at this app's own entry rather than the
            // full list of apps.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName())), 0);
        }
    }

    public DialogContract.View createOverlayView() {
        return new OverlayPermissionView(this);
    }

    public DialogContract.Presenter createOverlayPresenter() {
        return new SettingsPresenter(this, getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setMessage(R.string.system_alert_dialog_message);
        builder.setTitle(R.string.system_alert_dialog_title);
        // Back presses and outside taps do not close the dialog, so it ends only through one of
        // its two buttons.
        builder.setCancelable(false);
        // Each button tells the presenter the choice first and then dismisses the dialog.
        builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DialogContract.Presenter) getPresenter()).onConfirm();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DialogContract.Presenter) getPresenter()).onCancel();
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public DialogContract.Presenter createPresenter() {
        return createOverlayPresenter();
    }

    private static class OverlayPermissionView extends BaseComponent implements DialogContract.View {

        public OverlayPermissionView(MvpView view) {
            super(view);
        }
    }
}
