package fr.solrivo.smartguide.activities

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the links of formatted HTML texts (FormattedHtmlText) in other apps. FormattedHtmlText
 * casts the current activity to this class, so every screen of the app derives from it through
 * BaseActivity.
 */
open class MapsActivity : AppCompatActivity() {

    /**
     * FormattedHtmlText has already dropped the scheme, so "http://host/page" arrives as
     * "//host/page"; such a link is opened as http again.
     */
    fun openExternalUrl(url: String) {
        val fullUrl = if (url.startsWith("//")) "http:$url" else url
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)))
    }

    /**
     * Shows the number in the dialer without calling it.
     */
    fun openDialer(phoneNumber: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
    }

    /**
     * Opens a new mail to the address in the user's mail app.
     */
    fun openMailClient(mailAddress: String) {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$mailAddress")))
    }
}
