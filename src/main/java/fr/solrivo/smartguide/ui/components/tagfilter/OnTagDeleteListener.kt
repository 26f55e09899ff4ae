package fr.solrivo.smartguide.ui.components.tagfilter

/**
 * Asked whether a tag of a [TagView] is deleted.
 */
interface OnTagDeleteListener {
    fun onTagDeleted(view: TagView, tag: Tag, position: Int)
}
