package fr.solrivo.smartguide.utils

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import fr.solrivo.smartguide.activities.MapsActivity
import fr.solrivo.smartguide.utils.urls.UrlInterface
import fr.solrivo.smartguide.utils.urls.UrlManager
import java.net.URI

class FormattedHtmlText {

    lateinit var activity: Activity
    var urlInterface: UrlInterface? = null

    constructor(_activity: Activity) { activity = _activity }

    constructor(_activity: Activity, _urlInterface: UrlInterface) {
        activity = _activity
        urlInterface = _urlInterface
    }

    fun getFormattedHtmlText(_text: String) : SpannableStringBuilder {
        // HTML collapses runs of spaces, so they are kept as &nbsp;. Triples are replaced first,
        // so four spaces become three &nbsp; plus one space.
        val text = _text.replace("   ", "&nbsp;&nbsp;&nbsp;").replace("  ", "&nbsp;&nbsp;")

        val htmlText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val ssb = SpannableStringBuilder(htmlText)
        val urls = ssb.getSpans(0, htmlText.length, URLSpan::class.java)
        for (span in urls) {
            val url = span.url
            // The new span keeps the URLSpan's start, end and flags.
            ssb.setSpan(object: ClickableSpan() {
                override fun onClick(view: View) {
                    // Drops the scheme up to the first ':', so "tel:0123" gives "0123". Web links
                    // keep their scheme.
                    val stringUrl = url.substring(url.indexOf(":") + 1)
                    // "http" is tested before "tel", so a link containing both opens as a web
                    // link. The tel and mailto branches require the activity to be a MapsActivity.
                    if (url.contains("http")) {
                        if (urlInterface != null) {
                            urlInterface!!.openExternalUrl(url)
                        } else {
                            (activity as MapsActivity).openExternalUrl(url)
                        }
                    } else if (url.startsWith("tel:")) {
                        (activity as MapsActivity).openDialer(stringUrl)
                    } else if (url.startsWith("mailto:")) {
                        (activity as MapsActivity).openMailClient(stringUrl)
                    } else if (urlInterface != null) {
                        // The app's own links (audio://, video://, poi://, map://, ...) go to the
                        // UrlInterface action they name.
                        UrlManager.onUrlCall(activity, URI(url), null, false, urlInterface!!)
                    }
                }
            }, ssb.getSpanStart(span), ssb.getSpanEnd(span), ssb.getSpanFlags(span))
            // Removing the URLSpan leaves only this click handler on the text.
            ssb.removeSpan(span)
        }
        return ssb
    }

}
