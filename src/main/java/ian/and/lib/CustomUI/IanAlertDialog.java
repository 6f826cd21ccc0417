/*
 * Builds a simple alert dialog with a title, a message and one positive button. A second method
 * builds that dialog and shows it in one call.
 */
package ian.and.lib.CustomUI;

import android.app.AlertDialog;
import android.content.Context;

public class IanAlertDialog extends AlertDialog {
    protected IanAlertDialog(Context context) {
        super(context);
    }

    public static Builder alert(Context context, String title, String msg, String btn) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);
        ab.setMessage(msg);
        // A null listener gives the button no action of its own, so pressing it only closes the
        // dialog.
        ab.setPositiveButton(btn, null);
        ab.setCancelable(true);

        return ab;
    }

    public static void show(Context context, String title, String msg, String btn) {
        alert(context, title, msg, btn).show();
    }

}
