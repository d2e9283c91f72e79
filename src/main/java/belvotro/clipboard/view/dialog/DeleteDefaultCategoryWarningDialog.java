/*
 * Builds a one-button warning alert about deleting the default category, with the category's name
 * inserted into the body text.
 */
package belvotro.clipboard.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import belvotro.clipboard.R;
import belvotro.clipboard.model.Category;

/**
 * Warning dialog for default category delection.
 *
 */
public class DeleteDefaultCategoryWarningDialog extends DialogFragment {

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Category under "entity". A missing bundle or value makes the
        // getName call below throw.
        Category category = (Category) getArguments().getSerializable("entity");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_default_category_warning_title);
        String text = getContext()
                .getString(R.string.delete_default_category_warning_body, category.getName());
        builder.setMessage(text);
        // The OK button has no listener, so tapping it only closes the dialog.
        builder.setPositiveButton(R.string.ok_btn, null);

        return builder.create();
    }
}
