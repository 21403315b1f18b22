/*
 * Runs the ad-consent flow for an activity and reports the result to a listener. requestConsent
 * first asks the platform to refresh consent info. If the refresh succeeds, the form is shown and
 * the status is reported again after the form closes. If it fails, the listener's onError is
 * called instead.
 */
package app.ui;

import consent.ConsentError;
import consent.ConsentInfo;
import consent.ConsentPlatform;
import consent.ConsentRequest;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConsentManager {
    public static final Companion companion = new Companion();
    // Makes sure a positive result is reported only once
    private AtomicBoolean requested = new AtomicBoolean(false);

    public static interface ConsentListener {
        void onResult(boolean canRequestAds, boolean wasFormShown);

        void onError(int errorCode, String message);
    }

    public final void requestConsent(Activity activity, ConsentListener onResult) {
        ConsentInfo consentInfo = ConsentPlatform.getConsentInfo(activity);

        consentInfo.requestUpdate(activity, buildConsentRequest(activity),
                () -> showConsentForm(activity, this, consentInfo, onResult),
                error -> onConsentFormError(onResult, error));

        // Runs at once with the cached status, before the update callback, so the listener can be
        // called both now and again after the form.
        notifyConsentStatus(consentInfo, onResult, false);
    }

    private final void notifyConsentStatus(ConsentInfo consentInfo, ConsentListener listener, boolean formWasShown) {
        if (consentInfo.canRequestAds()) {
            if (!this.requested.get()) {
                this.requested.set(true);
                listener.onResult(true, formWasShown);
            }
            return;
        }
        listener.onResult(false, formWasShown);
    }

    private final ConsentRequest buildConsentRequest(Activity activity) {
        return new ConsentRequest.Builder()
                .setUnderAgeOfConsent(false)
                .build();
    }

    private static final void showConsentForm(Activity activity, final ConsentManager manager, final ConsentInfo consentInfo, final ConsentListener listener) {
        // Any error from the form is ignored; the status is simply checked again once the form is
        // dismissed.
        ConsentPlatform.showForm(activity, formError -> onConsentFormDismissed(manager, consentInfo, listener, formError));
    }

    private static final void onConsentFormDismissed(ConsentManager manager, ConsentInfo consentInfo, ConsentListener listener, ConsentError formError) {
        manager.notifyConsentStatus(consentInfo, listener, true);
    }

    /**
     * Only a failed update request reaches onError; it passes on the platform's code and message
     * unchanged.
     */
    private static final void onConsentFormError(ConsentListener listener, ConsentError error) {
        int errorCode = error.getErrorCode();
        String msg = error.getMessage();
        listener.onError(errorCode, msg);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
