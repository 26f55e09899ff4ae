package fr.solrivo.smartguide.ui.components.tagfilter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.utils.Utils

/**
 * Lays out tags as wrapping rows by chaining RelativeLayout rules between the tag views.
 */
class TagView : RelativeLayout {
    internal var mClickListener: OnTagClickListener? = null
    private val mTags: MutableList<Tag> = ArrayList()

    /**
     * The inflater for this layout
     */
    private var mInflater: LayoutInflater? = null

    /**
     * Available width for laying out the tags
     */
    private var mWidth = 0

    /**
     * Padding and Margin for each tag
     */
    private var lineMargin = 0
    private var tagMargin = 0
    private var textPaddingLeft = 0
    private var textPaddingRight = 0
    private var textPaddingBottom = 0
    private var textPaddingTop = 0

    /**
     * The call back for tag should be deleted or not
     */
    private var mDeleteListener: OnTagDeleteListener? = null

    constructor(context: Context) : super(context, null) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        init(ctx, attrs, defStyle, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Defaults when the attributes are unset: 5dp line and tag margins, 8dp left and right text
     * padding, 5dp top and bottom text padding.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        //Load attributes
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.TagView, defStyle, defStyleRes
        )
        lineMargin = a.getDimension(
            R.styleable.TagView_lineMargin, Utils.dpToPx(
                context,
                5f
            ).toFloat()
        ).toInt()
        tagMargin = a.getDimension(
            R.styleable.TagView_tagMargin, Utils.dpToPx(
                context,
                5f
            ).toFloat()
        ).toInt()
        textPaddingLeft = a.getDimension(
            R.styleable.TagView_textPaddingLeft, Utils.dpToPx(
                context,
                8f
            ).toFloat()
        ).toInt()
        textPaddingRight = a.getDimension(
            R.styleable.TagView_textPaddingRight, Utils.dpToPx(
                context,
                8f
            ).toFloat()
        ).toInt()
        textPaddingTop = a.getDimension(
            R.styleable.TagView_textPaddingTop, Utils.dpToPx(
                context,
                5f
            ).toFloat()
        ).toInt()
        textPaddingBottom = a.getDimension(
            R.styleable.TagView_textPaddingBottom, Utils.dpToPx(
                context,
                5f
            ).toFloat()
        ).toInt()
        // A TypedArray must be recycled once read. All values are copied into fields above.
        a.recycle()
        mWidth = Utils.getScreenWidth(context)


    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w
    }

    /**
     * Rebuilds every tag view from mTags. Wrapping uses the view's width once laid out, else the
     * screen width.
     */
    private fun drawTags() {
        //View GONE: not show.
        if (visibility != View.VISIBLE) {
            // Any state other than VISIBLE returns early. Tags added while hidden are drawn by the
            // next call.
            return
        }

        //Remove all old tag views
        removeAllViews()


        //Param for tags textView
        var previousBottom = 1
        var previousTopId = 1

        //Horizontal space used on the current line
        var paddingH = paddingLeft + paddingRight.toFloat()

        //View width, the screen width until laid out
        mWidth = if (width > 0) width else Utils.getScreenWidth(context)


        //Draw Tags
        var previousTag: Tag? = null
        for (i in mTags.indices) {
            val tag = mTags[i]
            val id = i
            // View ids are 1-based: tag i gets id i+1, so the tag before it has id i.
            val index = i + 1

            // With no parent, the item's root layout params are ignored. The params built below
            // are applied in addView.
            val tagItem = mInflater!!.inflate(R.layout.tagview_item, null)

            //Fill tag item with data
            tagItem.id = index
            tagItem.background = getTagUI(tag)
            val tvContent =
                tagItem.findViewById<View>(R.id.tv_tag_item_contain) as TextView
            tvContent.text = tag.text
            tvContent.typeface = tag.tagTypeface
            val contentParams = tvContent.layoutParams as LinearLayout.LayoutParams
            contentParams.setMargins(
                textPaddingLeft,
                textPaddingTop,
                textPaddingRight,
                textPaddingBottom
            )
            tvContent.layoutParams = contentParams
            tvContent.setTextColor(tag.tagTextColor)
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize)
            // The listener receives the 0-based list position, the same index remove() takes.
            tagItem.setOnClickListener(
                TagItemClickListener(
                    this,
                    id,
                    tag,
                    tagItem,
                    tvContent
                )
            )


            //Calculate width of tag
            var width =
                textPaddingLeft + tvContent.paint.measureText(tag.text) + textPaddingRight


            //Hide delete view
            val tvDelete =
                tagItem.findViewById<View>(R.id.tv_tag_item_delete) as TextView
            // The delete view is hidden, so it is not counted in the measured width.
            tvDelete.visibility = GONE

            //Create new line if no enough space for tag
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.bottomMargin = lineMargin
            // Starts a new row when the tag would not fit with a 42dp reserve. Example: width
            // 360px at density 1, 200 used, margin 5, tag 120 gives 5 + 200 + 120 + 42 = 367 ≥
            // 360, so the tag wraps.
            if (mWidth <= tagMargin +
                paddingH +
                width +
                Utils.dpToPx(
                    context,
                    2f
                ) +
                Utils.dpToPx(context, 40f)
            ) {
                // The new row goes below previousTopId, the tag with the largest text on the
                // previous row. Later tags on the row align their top to this one.
                layoutParams.addRule(BELOW, previousTopId)
                paddingH = paddingLeft + paddingRight.toFloat()
                previousBottom = index
                previousTopId = previousBottom
            } else layoutParams.addRule(ALIGN_TOP, previousBottom)

            //Place tag to the right of the previous one if on the same line
            if (index != previousBottom) {
                layoutParams.addRule(RIGHT_OF, id)
                layoutParams.leftMargin = tagMargin
                paddingH += tagMargin.toFloat()
                // Never null here, because the first tag always has index equal to previousBottom
                // (both are 1).
                if (previousTag!!.tagTextSize < tag.tagTextSize) previousTopId = index
            }
            previousTag = tag

            //Update used horizontal space
            paddingH += width


            //Add view to TagView
            addView(tagItem, layoutParams)
        }
    }

    /**
     * This method to draw background for tag.
     * This method is called when drawing every item
     *
     * @return the Drawable for this tag background
     */
    fun getTagUI(tag: Tag): Drawable {
        // Create shape
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(tag.layoutColor)
        gradientDrawable.cornerRadius =
            tag.radius
        // Adds a 1dp border. tag.radius is used directly as a pixel radius.
        gradientDrawable.setStroke(
            Utils.dpToPx(
                context,
                1f
            ), tag.layoutBorderColor
        )
        return gradientDrawable
    }

    /**
     * Unselect every Tag in mTags
     */
    fun unselectAllTags(
        colorLayout: String,
        colorTagText: String,
        colorLayoutBorder: String
    ) {
        for (tag in mTags) {
            val tagView = mInflater!!.inflate(R.layout.tagview_item, null)
            // Color.parseColor throws on an unparsable string, leaving earlier tags already
            // changed and the view not redrawn.
            tag.layoutColor = Color.parseColor(colorLayout)
            tag.tagTextColor = Color.parseColor(colorTagText)
            tag.layoutBorderColor =
                Color.parseColor(colorLayoutBorder)
            tag.isSelected = false
            tagView.background = getTagUI(tag)
        }
        // The new colors take effect through this redraw, which rebuilds every view from mTags.
        drawTags()
    }

    /**
     * Add new tags into the list
     *
     */
    fun addTags(tagList: List<Tag>?) {
        if (tagList == null || tagList.isEmpty()) {
            return
        }
        // Null entries are skipped.
        for (tag in tagList) if (tag != null) mTags.add(tag)
        drawTags()
    }

    fun remove(position: Int) {
        // Throws for a position out of range. Positions of later tags shift down by one after the
        // redraw.
        mTags.removeAt(position)
        drawTags()
    }

    /**
     * Set the listener for OnTagClickListener when the user click the tags
     *
     * @param clickListener Call back when the user clicks on the tags
     */
    fun setOnTagClickListener(clickListener: OnTagClickListener) {
        mClickListener = clickListener
    }

    companion object {
        /**
         * Debugging TAG
         */
        const val TAG = "TagView"
    }
}
