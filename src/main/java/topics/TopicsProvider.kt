/*
 * Exposes the Privacy Sandbox TopicsManager through a future-returning API for Java callers.
 * create returns null when TopicsManager.obtain gives no manager, so callers must check the result
 * before fetching. Otherwise fetchTopics launches the suspending getTopics in a main-dispatcher
 * coroutine and returns that Deferred wrapped as a ListenableFuture.
 */
package topics

import android.content.Context

import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {

    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*>

    companion object {

        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val manager = TopicsManager.obtain(context)
            return manager?.let { ManagerTopicsProvider(it) }
        }
    }

    private class ManagerTopicsProvider(
        private val topicsManager: TopicsManager,
    ) : TopicsProvider() {

        override fun fetchTopics(request: GetTopicsRequest): ListenableFuture<*> {
            return CoroutineScope(Dispatchers.Main).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
