package fr.solrivo.smartguide.ui.components.tagfilter

import android.graphics.Color
import android.graphics.Typeface

/**
 * One chip of a [TagView]: its text and look. The colours and the selection change when the tag
 * is toggled; the view is redrawn from these values.
 */
class Tag(var text: String) {
    var tagTypeface: Typeface? = null
    var tagTextColor: Int = Color.BLACK
    /** Text size in sp. */
    var tagTextSize: Float = 14f
    var layoutColor: Int = Color.WHITE
    var layoutBorderColor: Int = Color.BLACK
    /** Corner radius in pixels. */
    var radius: Float = 0f
    var isSelected: Boolean = false
}
