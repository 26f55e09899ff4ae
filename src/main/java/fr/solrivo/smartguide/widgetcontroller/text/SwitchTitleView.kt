/*
 * A FrameLayout that shows one title as a single-line, centered TextView, ending in an ellipsis
 * when too long, and builds a new TextView each time the text changes. Callers hand over titles
 * and an asset manager through an initData overload before the view is attached. On attach it
 * registers with the default EventBus and shows the entry at TITLE_SWITCH_FIRST_TITLE_SELECTED.
 * While attached, SetSpinnerTitleEvent posts replace the stored entry whose idx matches and show
 * the new text. Style fields are read each time a TextView is built, so they take effect only on
 * the next title shown.
 */
package fr.solrivo.smartguide.widgetcontroller.text

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import de.greenrobot.event.EventBus

import fr.solrivo.smartguide.utils.Utils
import fr.solrivo.smartguide.utils.assets.SMAAssetManager
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle
import fr.solrivo.smartguide.widgetcontroller.text.eventbus.SetSpinnerTitleEvent

class SwitchTitleView : FrameLayout {

    /**
     * Index into titleList shown on attach; init shows nothing when the list has no entry there,
     * e.g. index 0 with an empty list.
     */
    var TITLE_SWITCH_FIRST_TITLE_SELECTED = 0
    var assetManager: SMAAssetManager? = null
    protected var titleList: ArrayList<DataTitle>? = null
    protected var bus = EventBus.getDefault()
    /**
     * These color strings go to Color.parseColor, so they must be in a form it accepts, such as
     * "#RRGGBB".
     */
    var TITLE_SWITCH_TEXT_COLOR = "#000000"
    var DROP_DOWN_TITLE_COLOR = "#000000"
    var BACKGROUND_DROPDOWN_COLOR = "#FFFFFF"
    /**
     * When this is non-empty, assetManager must be set before any title is built, because
     * setTextView looks the font up through it.
     */
    var TITLE_SWITCH_TEXT_FONT: String? = ""
    var DROP_DOWN_COLOR_DIVIDER = "#555555"
    var DROP_DOWN_COLOR_VALIDATE = "#000000"
    var COLOR_SPINNER_ON_OFF = "#000000"
    var TITLE_FONT_SIZE = 16.0
    protected var currentContext: Context

    constructor(context: Context) : super(context) {
        currentContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        currentContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        currentContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        currentContext = context
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering before init lets events arrive while attached; because init runs on every
        // attach, reattaching resets the text to the selected title.
        bus.register(this)
        init()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, onEvent is no longer called for this view.
        bus.unregister(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    protected fun init() {
        // A null list leaves the view empty.
        if (titleList != null) {
            val nbline = titleList!!.size
            if (nbline > TITLE_SWITCH_FIRST_TITLE_SELECTED) {
                setTitle(titleList!![TITLE_SWITCH_FIRST_TITLE_SELECTED])
            }
        }
    }

    fun initData(assetManager: SMAAssetManager?) {
        this.assetManager = assetManager
    }

    fun initData(titlesList: ArrayList<DataTitle>?, assetManager: SMAAssetManager?) {
        this.assetManager = assetManager
        titleList = titlesList
    }

    /**
     * Builds a one-entry list with the same DataTitle constructor arguments that onEvent uses,
     * passing 0 where onEvent passes eventIdx.
     */
    fun initData(title: String?, assetManager: SMAAssetManager?) {
        this.assetManager = assetManager
        titleList = ArrayList()
        (titleList as ArrayList<DataTitle>).add(DataTitle(title, 0, 0))
    }

    fun initData(assetManager: SMAAssetManager?, titles: List<String>?) {
        this.assetManager = assetManager
        titleList = ArrayList()
        (titleList as ArrayList<DataTitle>).add(DataTitle(titles, 0, 0))
    }

    fun setTitle(dataTitle: DataTitle) {
        // Only String or Spanned titles are shown; a title holding a list leaves the current text
        // unchanged.
        if (dataTitle.title is String || dataTitle.title is Spanned) {
            setTextView(Utils.stringToSpanned(dataTitle.title))
        }
    }

    /**
     * Overrides the defaults applied in setTextView; the color is parsed only when it differs from
     * the default already set.
     */
    fun setTitle(title: String, font: Typeface?, textSize: Float, textColor: String?) {
        val tv = setTextView(Utils.stringToSpanned(title))
        if (font != null) {
            tv.typeface = font
        }
        tv.textSize = textSize
        if (textColor != null && textColor != TITLE_SWITCH_TEXT_COLOR) tv.setTextColor(Color.parseColor(textColor))
    }

    /**
     * Every call drops the existing children and adds a fresh TextView, so the view holds one
     * title at a time; the returned TextView lets callers restyle it.
     */
    private fun setTextView(title: Spanned?): TextView = TextView(currentContext).also {
        it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        it.text = title
        it.gravity = Gravity.CENTER
        it.textSize = TITLE_FONT_SIZE.toFloat()
        it.maxLines = 1
        it.setTextColor(Color.parseColor(TITLE_SWITCH_TEXT_COLOR))
        it.ellipsize = TextUtils.TruncateAt.END
        if (TITLE_SWITCH_TEXT_FONT != null && TITLE_SWITCH_TEXT_FONT != "") {
            if (assetManager!!.getTypeFace(TITLE_SWITCH_TEXT_FONT) != null) it.typeface = assetManager!!.getTypeFace(TITLE_SWITCH_TEXT_FONT)
        }
        removeAllViewsInLayout()
        addView(it)
    }

    /**
     * Replaces every entry whose idx matches; nothing is added when none match.
     */
    private fun replaceDataTitleAtPosition(dataTitle: DataTitle) {
        val nbline = titleList!!.size
        for (i in 0 until nbline) {
            if (dataTitle.idx == titleList!![i].idx) {
                titleList!![i] = dataTitle
            }
        }
    }

    fun setText(title: String) {
        setTextView(Utils.stringToSpanned(title))
    }

    fun onEvent(event: SetSpinnerTitleEvent) {
        // Throws when titleList is null. For each matching entry, several titles are stored as a
        // list, one title as its single string, and an empty list is ignored; e.g. eventIdx 0 with
        // ["A"] stores "A" and shows it.
        val nbline = titleList!!.size
        for (i in 0 until nbline) {
            if (event.eventIdx == titleList!![i].idx) {
                if (event.titles.size > 1) {
                    replaceDataTitleAtPosition(DataTitle(event.titles, event.eventIdx, 0))
                    setTitle(DataTitle(event.titles, event.eventIdx, 0))
                } else if (event.titles.size == 1) {
                    replaceDataTitleAtPosition(DataTitle(event.titles[0], event.eventIdx, 0))
                    setTitle(DataTitle(event.titles[0], event.eventIdx, 0))
                }
            }
        }
    }
}
