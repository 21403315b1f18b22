// Stand-in for the consent service, which is not served here: the update always succeeds.
package consent;

import android.app.Activity;

public final class ConsentInfo {

    public interface OnUpdateSuccessListener {
        void onUpdateSuccess();
    }

    public interface OnUpdateFailureListener {
        void onUpdateFailure(ConsentError error);
    }

    ConsentInfo() {
    }

    public void requestUpdate(Activity activity, ConsentRequest request,
                              OnUpdateSuccessListener onSuccess, OnUpdateFailureListener onFailure) {
        onSuccess.onUpdateSuccess();
    }

    public boolean canRequestAds() {
        return true;
    }
}
