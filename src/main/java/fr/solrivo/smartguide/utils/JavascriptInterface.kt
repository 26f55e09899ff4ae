package fr.solrivo.smartguide.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import fr.solrivo.smartguide.data.content.RestrictedTourPOI
import fr.solrivo.smartguide.utils.assets.webview.SMAWebViewListener
import org.slf4j.LoggerFactory
import java.net.URISyntaxException

/**
 * The bridge page script reaches as "App". `App.openUrl(url)` is handled like a tap on a link to
 * url (see UrlManager for the link forms). Bridge calls arrive on a background thread and are
 * passed on on the main thread.
 *
 * @param context the application context
 * @param restrictedTourPOI the POI the page shows, null for a plain page
 * @param listener the page's fragment
 */
class JavascriptInterface(
        private val context: Context,
        private val restrictedTourPOI: RestrictedTourPOI?,
        private val listener: SMAWebViewListener) {

    private val handler = Handler(Looper.getMainLooper())

    @android.webkit.JavascriptInterface
    fun openUrl(url: String) {
        handler.post {
            try {
                listener.onUrlCall(url, false)
            } catch (e: URISyntaxException) {
                LoggerFactory.getLogger(JavascriptInterface::class.java).error("malformed url: $url")
            }
        }
    }
}
