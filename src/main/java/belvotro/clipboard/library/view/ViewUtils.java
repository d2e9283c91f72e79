/*
 * Shows a long toast for a string resource id. The base views route showToast through here.
 */
package belvotro.clipboard.library.view;

import android.content.Context;
import android.widget.Toast;

public class ViewUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
