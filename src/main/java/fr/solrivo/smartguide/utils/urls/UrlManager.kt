package fr.solrivo.smartguide.utils.urls

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import org.slf4j.LoggerFactory
import java.net.URI

/**
 * Sends a link to the UrlInterface action it names. Link forms (the part after "//" is the
 * argument; actions without one accept any word, "main" by convention, because java.net.URI
 * refuses an empty "name://"):
 *
 *  - audio://main, audio://<file>        onStartAudio(null), onStartAudio("<file>")
 *  - video://main, video://<file>        onStartVideo(null), onStartVideo("<file>")
 *  - poi://<idx>                         onLaunchPoi(idx)
 *  - map://main                          onLaunchMap()
 *  - slideshow://main                    onLaunchSlideshow()
 *  - related://main                      onLaunchRelatedPois()
 *  - transcript://main                   onLaunchTranscript()
 *  - image://main                        onStartMediaImage()
 *  - skipintro://main                    onSkipIntroduction()
 *  - any URL containing "external_link", e.g. https://host/page#external_link:
 *    opened in the browser, then onLaunchExternalWebPage() (a scheme cannot hold "_")
 *  - tel:<number>, mailto:<address>      the dialer / the mail app
 *  - http(s)://…                         onStartDefaultAction() when loadInFragment, else
 *                                        the browser, then onLaunchExternalWebPage()
 *  - anything else                       onStartDefaultAction()
 */
class UrlManager {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(UrlManager::class.java)

        fun onUrlCall(activity: Activity?, uri: URI, title: String?, loadInFragment: Boolean, urlInterface: UrlInterface) {
            val url = uri.toString()
            // The argument: "//fr/guide.mp3" gives "fr/guide.mp3".
            val argument = (uri.schemeSpecificPart ?: "").removePrefix("//")
            if (url.contains("external_link")) {
                openIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                urlInterface.onLaunchExternalWebPage()
                return
            }
            when (uri.scheme?.lowercase()) {
                "audio" -> urlInterface.onStartAudio(mediaArgument(argument))
                "video" -> urlInterface.onStartVideo(mediaArgument(argument))
                "poi" -> {
                    val poiIdx = argument.trimEnd('/').toIntOrNull()
                    if (poiIdx != null) urlInterface.onLaunchPoi(poiIdx)
                    else LOGGER.error("POI link without a number: $url")
                }
                "map" -> urlInterface.onLaunchMap()
                "slideshow" -> urlInterface.onLaunchSlideshow()
                "related" -> urlInterface.onLaunchRelatedPois()
                "transcript" -> urlInterface.onLaunchTranscript()
                "image" -> urlInterface.onStartMediaImage()
                "skipintro" -> urlInterface.onSkipIntroduction()
                "tel" -> openIntent(activity, Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                "mailto" -> openIntent(activity, Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                "http", "https" -> if (loadInFragment) {
                    urlInterface.onStartDefaultAction()
                } else {
                    openIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    urlInterface.onLaunchExternalWebPage()
                }
                else -> urlInterface.onStartDefaultAction()
            }
        }

        /** "" or "main" stands for the POI's own media. */
        private fun mediaArgument(argument: String): String? =
                if (argument.isEmpty() || argument == "main") null else argument

        private fun openIntent(activity: Activity?, intent: Intent) {
            try {
                activity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LOGGER.error("no app for ${intent.data}")
            }
        }
    }
}
