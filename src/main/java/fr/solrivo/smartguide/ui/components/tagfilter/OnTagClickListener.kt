package fr.solrivo.smartguide.ui.components.tagfilter

/**
 * Receives taps on the tags of a [TagView].
 */
interface OnTagClickListener {
    /**
     * @param position the 0-based position of the tag in the view's list
     */
    fun onTagClick(tag: Tag, position: Int)
}
