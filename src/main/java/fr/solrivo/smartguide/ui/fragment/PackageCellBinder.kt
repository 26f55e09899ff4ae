/*
 * Fills the package cell views with a PackageDescription and a Glide RequestManager, and forwards
 * taps to BurgerFragment.onClickPackageListItem. It runs as a Runnable, so it can be posted to a
 * thread.
 */
package fr.solrivo.smartguide.ui.fragment

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.RequestManager

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.config.PackageDescription

/**
 * PackageCellBinder
 *
 * Binds a package to the cell views of the fragment layout and handles its click.
 */

internal class PackageCellBinder(private var fragment: BurgerFragment,
                                 private var description: PackageDescription,
                                 private var requestManager: RequestManager): Runnable {

    /**
     * Views are found by id in the fragment's currentView, not in a separate cell view; the image
     * views must exist, because the !! throws when they are absent.
     */
    override fun run() {
        requestManager
            .load(description.summary_image_url)
            .into(fragment.currentView?.findViewById<ImageView>(R.id.package_image)!!)
        fragment.currentView?.apply {
            findViewById<TextView>(R.id.package_title)?.apply {
                text = description.package_title
            }
        }


        // A null summary counts as length 0, so the subtitle is hidden.
        if (description.summary?.length ?: 0 > 0) {
            fragment.currentView?.findViewById<TextView>(R.id.package_subtitle)?.apply {
                text = description.summary
            }
        } else {
            fragment.currentView?.findViewById<TextView>(R.id.package_subtitle)?.visibility =
                    View.GONE
        }

        // The pictogram shows a check for a package present locally and a download sign otherwise.
        val drawableResource =
                if (description.isPackageInLocal) "check.png" else "download.png"
        requestManager
                .load(
                        fragment.assetManager.getDrawable(drawableResource))
                .into(fragment.currentView?.findViewById<ImageView>(R.id.download_picto)!!)

        fragment.currentView?.findViewById<RelativeLayout>(R.id.cell_container)?.apply {
            setOnClickListener {
                it.findViewById<ImageView>(R.id.package_image)
                        .setColorFilter(Color.parseColor("#99000000"))
                // The image is tinted while pressed and cleared 300 ms later; the click is
                // forwarded right away, without waiting for the delay.
                Handler().postDelayed({
                    it.findViewById<ImageView>(R.id.package_image)
                            .setColorFilter(Color.parseColor("#00000000"))
                }, 300)
                fragment.onClickPackageListItem(it, description)
            }
        }
    }
}
