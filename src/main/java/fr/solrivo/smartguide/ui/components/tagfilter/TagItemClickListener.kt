package fr.solrivo.smartguide.ui.components.tagfilter

import android.view.View
import android.widget.TextView

/**
 * Click listener of one drawn tag: passes the tag and its position to the TagView's click
 * listener, then repaints the chip from the tag, so colours the listener changed show at once.
 */
internal class TagItemClickListener(
    private val tagView: TagView,
    private val position: Int,
    private val tag: Tag,
    private val tagItem: View,
    private val textView: TextView
) : View.OnClickListener {
    override fun onClick(v: View) {
        tagView.mClickListener?.onTagClick(tag, position)
        tagItem.background = tagView.getTagUI(tag)
        textView.setTextColor(tag.tagTextColor)
    }
}
