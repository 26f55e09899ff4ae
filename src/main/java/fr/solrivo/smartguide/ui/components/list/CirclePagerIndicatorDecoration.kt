package fr.solrivo.smartguide.ui.components.list

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.solrivo.smartguide.R
import kotlin.math.roundToInt

/**
 * CirclePagerIndicatorDecoration is responsible to draw dots on a tagsPager RecyclerView's item decorator
 *
 * @constructor
 *
 * @param context The context of the holding activity
 */
class CirclePagerIndicatorDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * The height of the indicators
     */
    private val mIndicatorHeight = (32 * DP).toInt()

    /**
     * The width of stroke
     */
    private val mIndicatorStrokeWidth = 8 * DP

    /**
     * Indicator width
     */
    private val mIndicatorItemLength = 0 * DP

    /**
     * Padding between indicators
     */
    private val mIndicatorItemPadding = 12 * DP

    /**
     * Color for active indicators
     */
    private var colorActive: Int? = null

    /**
     * Color for inactive indicators
     */
    private var colorInactive: Int? = null

    /**
     * Paint object for drawing indicators
     */
    private val mPaint: Paint

    /**
     * The round cap gives each zero-length line a half-circle at both ends, so every indicator
     * draws as a dot 8dp across, the stroke width.
     */
    init {
        mPaint = Paint()
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = mIndicatorStrokeWidth
        mPaint.style = Paint.Style.STROKE
        mPaint.isAntiAlias = true

        // museum-specific indicator colors
        when ("cernuschi") {
            "galliera" -> {
                colorActive = ResourcesCompat.getColor(context.resources, R.color.grey, null)
                colorInactive = ResourcesCompat.getColor(context.resources, R.color.white, null)
            }
            "museeVieRomantique" -> {
                colorActive = ResourcesCompat.getColor(context.resources, R.color.green, null)
                colorInactive = ResourcesCompat.getColor(context.resources, R.color.white, null)
            }
            else -> {
                // Every branch sets both colors, so the non-null assertions when drawing the dots
                // cannot fail.
                colorActive = ResourcesCompat.getColor(context.resources, R.color.custom_black, null)
                colorInactive = ResourcesCompat.getColor(context.resources, R.color.black_selected_burger, null)
            }
        }


    }

    /**
     * Method called when RecyclerView is drawn
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val adapter = parent.adapter
        // Throws if no adapter is attached. The layout manager must also be a LinearLayoutManager,
        // or the cast and the assertion below throw.
        val itemCount = adapter!!.itemCount


        // center horizontally, calculate width and subtract half from center
        val totalLength = mIndicatorItemLength * itemCount
        val paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        // Example with 5 items: item length is 0, so the total is 4 gaps × 12dp = 48dp, and the
        // row starts at (width − 48dp) / 2.
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f

        // center vertically in the allotted space
        val indicatorPosY = parent.height - mIndicatorHeight / 2f

        // find active page (which should be highlighted)
        val layoutManager = parent.layoutManager as LinearLayoutManager?
        val activePosition = layoutManager!!.findFirstVisibleItemPosition()
        // There is no visible position when nothing is laid out, for example with an empty
        // adapter, so no dots are drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // page index of the first visible item
        val activePos = if (activePosition % COLUMNS_PER_PAGE != 0) {
            (activePosition.toFloat() / COLUMNS_PER_PAGE - 0.1).roundToInt()
        } else {
            // COLUMNS_PER_PAGE is 1, so every position takes this branch and the page index equals
            // the first visible position.
            activePosition / COLUMNS_PER_PAGE
        }

        // This draws every dot, including the highlighted one.
        drawIndicators(c, indicatorStartX, indicatorPosY, itemCount, activePos)
    }

    /**
     * Returns the position whose view has the widest on-screen visible width, or 0 if no view is
     * visible.
     */
    private fun findMiddleItemPosition(layoutManager: LinearLayoutManager, parent: RecyclerView, itemCount: Int): Int {

        val recyclerViewGlobalRect = Rect()
        val currentViewGlobalRect = Rect()
        parent.getGlobalVisibleRect(recyclerViewGlobalRect)

        var maxVisibleWidth = 0
        var indexMax = 0
        for (i in 0 until itemCount) {

            val cView = layoutManager.findViewByPosition(i)

            // Views that are not yet measured have width 0 and are skipped.
            if(cView != null && cView.width>0){

                // getGlobalVisibleRect returns false for a fully clipped view. The strict
                // comparison keeps the earlier position on a tie.
                if (cView.getGlobalVisibleRect(currentViewGlobalRect) && currentViewGlobalRect.width() > maxVisibleWidth) {
                    indexMax = i
                    maxVisibleWidth = currentViewGlobalRect.width()
                }
            }

        }

        return indexMax
    }



    companion object {


        /* Number of items shown per page */
        private const val COLUMNS_PER_PAGE = 1


        // Scale the dips to pix
        private val DP = Resources.getSystem().displayMetrics.density
    }


    /**
     * Draw the indicators, highlighting the active one
     */
    private fun drawIndicators(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int,
        activePage: Int
    ) {


        // Width of item indicator including padding
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding

        var start = indicatorStartX
        for (i in 0 until itemCount) {


             if(i == activePage){
                 mPaint.color = colorActive!!
             }else
             {
                 mPaint.color = colorInactive!!
             }



            c.drawLine(
                start,
                indicatorPosY,
                start + mIndicatorItemLength,
                indicatorPosY,
                mPaint
            )

            // Dots are spaced by item length plus padding, so their centers are 12dp apart.
            start += itemWidth

        }
    }

    /**
     * Method for setting RecyclerView's offsets
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        // Reserves 32dp under every item. The dots are drawn 16dp above the parent's bottom, which
        // keeps them inside this band.
        outRect.bottom = mIndicatorHeight
    }

}
