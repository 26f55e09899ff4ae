package fr.solrivo.smartguide.ui.components.list

import android.view.View

/**
 * Binds one row of an [SMAListView]: the row view is inflated from the data's layout, and the
 * listener fills it.
 */
interface SMAListListener {
    fun onBindViewHolder(itemView: View, dataView: SMADataView)
}
