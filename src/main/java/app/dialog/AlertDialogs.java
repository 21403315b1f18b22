/*
 * Shows a plain alert with the app icon, a title, a message and one OK button that only closes it.
 * A single shared instance serves every caller.
 */
package app.dialog;

import com.quavatia.babara.cart.R;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogs {
    public static final AlertDialogs instance = new AlertDialogs();

    private AlertDialogs() {
    }

    /**
     * Resolves the message resource to text first, so both overloads build the same dialog.
     */
    public final void showAlert(Context context, int titleRes, int messageRes) {
        showAlert(context, titleRes, context.getString(messageRes));
    }

    final void showAlert(Context context, int titleRes, CharSequence message) {
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
