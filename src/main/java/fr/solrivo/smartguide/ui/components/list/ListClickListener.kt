package fr.solrivo.smartguide.ui.components.list

import android.view.View
import fr.solrivo.smartguide.data.config.PackageDescription

/**
 * Interface representing listener for RecyclerView(/TagsList) items' onClick events
 */
interface ListClickListener {

    /**
     * Package list item onClick event listener
     * @param v the item clicked view
     * @param currentPackage the item clicked [PackageDescription]
     */
    fun onClickPackageListItem(v: View, currentPackage : PackageDescription)

    /**
     * Welcome RecyclerView item onClick event listener
     * @param v the item clicked view
     */
    fun onClickWelcomeListItem(v : View)
}
