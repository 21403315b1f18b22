// Stand-in for the consent service, which is not served here: no consent form is ever required.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentPlatform {

    public interface OnFormDismissedListener {
        void onFormDismissed(ConsentError formError);
    }

    private ConsentPlatform() {
    }

    public static ConsentInfo getConsentInfo(Context context) {
        return new ConsentInfo();
    }

    /**
     * There is no form to show, so it reports the dismissal at once, without an error.
     */
    public static void showForm(Activity activity, OnFormDismissedListener listener) {
        listener.onFormDismissed(null);
    }
}
