package app.review

import android.app.Activity
import app.ui.AppUtils
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks for a rating: in the app through Play's review flow, or on the store listing.
 */
class ReviewPrompt {

    /**
     * Without inApp the store listing opens at once. A failed in-app request opens it only when
     * fallbackToStore is set; otherwise it ends quietly.
     */
    @JvmOverloads
    fun show(activity: Activity, inApp: Boolean, fallbackToStore: Boolean = false) {
        if (!inApp) {
            openStore(activity)
            return
        }
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            } else if (fallbackToStore) {
                openStore(activity)
            }
        }
    }

    private fun openStore(activity: Activity) {
        AppUtils.instance.openStoreListing(activity, activity.packageName)
    }
}
