/*
 * Sets the download picto and purchase widgets of one package list cell from that package's state.
 * A local package shows a check image, and a package with no in_app_id, or whose extras don't mark
 * it as unbought, shows the download image. Otherwise the picto is hidden and the purchase card
 * shown. When the extras also hold a price= token, the progress bar is swapped for the price text.
 */
package fr.solrivo.smartguide.utils.billing

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.config.PackageDescription
import fr.solrivo.smartguide.utils.assets.SMAAssetManager

class PaidListCellView(
    private val view: View,
    private val currentPackage: PackageDescription,
    private val assetManager: SMAAssetManager
) {

    fun displayPayingInfos() {
        // Extras are space-separated key=value tokens, e.g. "isProductBought=false price=2,99";
        // null extras leave both lookups null.
        val extrasDataList = currentPackage.extras?.split(" ")

        val downloadPictoId: Int
        if ("cernuschi" == "carnavalet") {
            val downloadPictoAlternative: Int? = if (
                this.view.findViewById<View>(R.id.download_picto_odd) != null) {
                R.id.download_picto_odd
            } else if (this.view.findViewById<View>(R.id.download_picto_even) != null) {
                R.id.download_picto_even
            } else {
                null
            }


            // neither alternative picto exists: fall back to the default one
            downloadPictoId = downloadPictoAlternative ?: R.id.download_picto

        }
        else {
            downloadPictoId = R.id.download_picto
        }

        val downloadPictoImageView = this.view.findViewById<ImageView>(downloadPictoId)

        if (currentPackage.isPackageInLocal) {
            downloadPictoImageView.setImageDrawable(assetManager.getDrawable("check.png"))
        }
        else if (currentPackage.in_app_id != null) {
            // Takes the first token containing isProductBought= and parses the rest with
            // toBoolean, which gives true only for "true" in any case, so "isProductBought=no"
            // yields false and a missing token yields null.
            val isProductBoughtData = extrasDataList?.let {
                it.find { data -> data.contains("isProductBought=") }
                ?.let { data -> data.removePrefix("isProductBought=").toBoolean() }
            }

            // Null is grouped with true here, so only an explicit non-true value reaches the
            // purchase branch.
            if (isProductBoughtData != false) {
                downloadPictoImageView.setImageDrawable(assetManager.getDrawable("download.png"))
            }
            else {
                if ("cernuschi" != "carnavalet") {
                    downloadPictoImageView.visibility = View.GONE
                }
                val cellPurchaseContainer = this.view.findViewById<CardView>(R.id.cell_purchase_container)
                // The ?. calls here and below let layouts without the purchase views skip those
                // steps.
                cellPurchaseContainer?.apply { visibility = View.VISIBLE }

                val priceData = extrasDataList?.let {
                    it.find { data -> data.contains("price=") }?.removePrefix("price=")
                }

                // Without a price token, the progress bar and price view keep the visibility the
                // layout gave them.
                if (priceData != null) {
                    val progressBarView = this.view.findViewById<ProgressBar>(R.id.cell_purchase_progressbar)
                    progressBarView?.visibility = View.GONE

                    val purchasePriceView = this.view.findViewById<TextView>(R.id.cell_purchase_price)
                    purchasePriceView?.visibility = View.VISIBLE
                    purchasePriceView?.text = priceData
                }
            }
        }
        else {
            downloadPictoImageView.setImageDrawable(assetManager.getDrawable("download.png"))
        }
    }
}
