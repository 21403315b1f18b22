/*
 * Fetches a JSON app catalog over HTTP and caches the raw response text in shared preferences for
 * the rest of the calendar day. load shows the optional dialog, then runs loadApps on the IO
 * dispatcher from a main-thread coroutine, and finally calls onEmpty or onLoaded. loadApps returns
 * the parsed cached text when an entry from today exists. Otherwise it requests a
 * language-specific file, parses it, and stores the text only when parsing produced a list.
 */
package app.ui

import android.app.Dialog
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class AppListFetcher(context: Context) {
    private val appContext = context.applicationContext

    companion object {
        // Base URL of the app catalog, kept as UTF-8 bytes
        private val baseUrlBytes = byteArrayOf(
            0x68, 0x74, 0x74, 0x70, 0x73, 0x3A, 0x2F, 0x2F, 0x63, 0x61, 0x74, 0x61, 0x6C, 0x6F, 0x67, 0x2E,
            0x65, 0x78, 0x61, 0x6D, 0x70, 0x6C, 0x65, 0x2F, 0x61, 0x70, 0x70, 0x73, 0x2F
        )
    }

    private fun buildBaseUrl(): String {
        val sb = StringBuilder(String(baseUrlBytes, Charsets.UTF_8))
        // Guarantees a trailing slash, so appending "apps" or "icons/" adds a path segment instead
        // of extending the last one.
        if (!sb.endsWith("/")) sb.append("/")
        return sb.toString()
    }

    class AppInfo {
        var name: String? = null
        var packageName: String? = null
        var iconUrl: String? = null
        var description: String? = null
    }

    interface LoadCallback {
        fun onLoaded(apps: ArrayList<AppInfo>)
        fun onEmpty()
        fun onLoadStarted()
    }

    private fun readCache(context: Context?): String? {
        val sp = context?.getSharedPreferences("app_cache", Context.MODE_PRIVATE) ?: return null
        val day = sp.getInt("app_list_day", 0)
        // today() is never 0, so 0 means no day was ever stored.
        if (day == 0) return null
        // An entry stored on any earlier day is ignored, so the catalog is downloaded again once
        // the local date changes.
        if (day != today()) return null
        return sp.getString("app_list", null)
    }

    // The year and the day of the year, so that the 5th of one month is not taken for a later 5th.
    private fun today(): Int {
        val now = Calendar.getInstance()
        // Year Y and day 45 give Y*1000+45, and because the day of the year never exceeds 366 it
        // never reaches the year's digits.
        return now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR)
    }

    private fun currentLanguage(): String? {
        val appLang = AppCompatDelegate.getApplicationLocales().get(0)
        val raw = appLang?.toLanguageTag()
        val lang = if (raw.isNullOrEmpty()) Locale.getDefault().toLanguageTag() else raw
        // Only the primary subtag is kept, and English maps to null: "pt-BR" requests
        // apps-pt.json, while "en-US" requests the plain apps.json.
        return languageOnly(lang).takeUnless { it == "en" }
    }

    private fun parseApps(base: String, json: String?): ArrayList<AppInfo>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val root = JSONObject(json)
            val arr = root.optJSONArray("apps") ?: return null
            val len = arr.length()
            // A missing or empty array returns null, so the caller reports an empty result and
            // nothing is cached.
            if (len <= 0) return null
            val list = ArrayList<AppInfo>(len)
            for (i in 0 until len) {
                // Entries that are not objects are skipped. Missing fields become empty strings
                // through optString, so an app without "icon" gets an iconUrl ending in "icons/".
                val obj = arr.optJSONObject(i) ?: continue
                val app = AppInfo()
                app.name = obj.optString("name")
                app.packageName = obj.optString("package")
                app.iconUrl = base + "icons/" + obj.optString("icon")
                app.description = obj.optString("desc")
                list.add(app)
            }
            list
        } catch (_: Exception) {
            // Malformed JSON yields null instead of throwing, which the caller treats the same as
            // an empty catalog.
            null
        }
    }

    private fun cacheList(context: Context?, json: String?) {
        if (json.isNullOrBlank()) return
        val sp = context?.getSharedPreferences("app_cache", Context.MODE_PRIVATE) ?: return
        val editor = sp.edit()
        editor.putString("app_list", json)
        editor.putInt("app_list_day", today())
        editor.apply()
    }

    private fun languageOnly(value: String?): String? {
        if (value.isNullOrEmpty()) return null
        return if (value.contains("-")) value.split("-")[0] else value
    }

    fun loadApps(): ArrayList<AppInfo>? {
        val base = buildBaseUrl()

        // Use the list cached today, if any.
        readCache(appContext)?.takeIf { it.isNotEmpty() }?.let { return parseApps(base, it) }

        val language = currentLanguage()

        val requestUrl = StringBuilder(base)
        requestUrl.append("apps")
        if (language != null) requestUrl.append("-").append(language)
        requestUrl.append(".json")

        var urlConnection: HttpURLConnection? = null
        try {
            val url = URL(requestUrl.toString())
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.connect()

            urlConnection.inputStream.use { `in` ->
                ByteArrayOutputStream().use { buffer ->
                    val data = ByteArray(1024)
                    var count: Int
                    // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                    // stream.
                    while (`in`.read(data).also { count = it } != -1) {
                        buffer.write(data, 0, count)
                    }
                    val raw = String(buffer.toByteArray(), Charsets.UTF_8)
                    val result = parseApps(base, raw)
                    // Text that fails to parse is never stored, so a bad response does not prevent
                    // another download the same day.
                    if (result != null) cacheList(appContext, raw)
                    return result
                }
            }
        } catch (_: Exception) {
            // Any connection, HTTP or read error becomes null.
            return null
        } finally {
            // Runs on every path, including the early return inside the stream block.
            urlConnection?.disconnect()
        }
    }

    /**
     * Load app list, optionally show progress dialog, and dispatch callback on UI thread.
     */
    fun load(callback: LoadCallback?, dialog: Dialog? = null) {
        CoroutineScope(Dispatchers.Main).launch {
            dialog?.show()
            callback?.onLoadStarted()
            // Only the blocking download and parse run off the main thread, so the dialog and
            // callbacks are always touched on the main thread.
            val result = withContext(Dispatchers.IO) { loadApps() }
            dialog?.dismiss()
            // A failure (null) and a list with no usable entries both end in onEmpty.
            if (result.isNullOrEmpty()) {
                callback?.onEmpty()
            } else {
                callback?.onLoaded(result)
            }
        }
    }
}
