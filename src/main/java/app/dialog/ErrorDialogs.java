/*
 * Turns a numeric error code from the screens into an alert. The code picks the message text and
 * is also printed inside it.
 */
package app.dialog;

import com.quavatia.babara.cart.R;

import android.content.Context;

public final class ErrorDialogs {
    public static final ErrorDialogs instance = new ErrorDialogs();

    private ErrorDialogs() {
    }

    /**
     * Tells what failed and the error's number, for example "Adding failed. (error 1003)".
     */
    public final void showError(Context context, int code) {
        // Codes not listed here, such as 1001 or 1005, get the generic unknown-error text but are
        // still shown by their number.
        int message = switch (code) {
            case 1000 -> R.string.error_db_open;
            case 1002 -> R.string.error_no_cart;
            case 1003 -> R.string.error_add;
            case 1004 -> R.string.error_delete;
            case 1006 -> R.string.error_update_item;
            case 1007 -> R.string.error_update_cart;
            default -> R.string.error_unknown;
        };
        AlertDialogs.instance.showAlert(context, R.string.system_message,
                context.getString(R.string.error_text, context.getString(message), code));
    }
}
