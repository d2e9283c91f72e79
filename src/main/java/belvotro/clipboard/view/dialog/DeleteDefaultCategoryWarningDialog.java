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

    public Dialog c(Bundle savedInstanceState) {
        // Expects a Category under "entity". Its name fills delete_default_category_warning_body.
        Category category = (Category) k().getSerializable("entity");

        AlertDialog.Builder builder = new AlertDialog.Builder(p());
        builder.a(R.string.delete_default_category_warning_title);
        String text = n()
                .getString(R.string.delete_default_category_warning_body, category.getName());
        builder.b(text);
        // ok_btn has no listener, so it triggers no callback here.
        builder.a(R.string.ok_btn, null);

        return builder.b();
    }
}
