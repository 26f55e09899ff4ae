package fr.solrivo.smartguide.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

object Image {

    /**
     * Returns a width x height bitmap: the source scaled to cover it, keeping its ratio, then
     * cropped around its centre.
     */
    @JvmStatic
    fun scaleCropToFit(source: Bitmap, width: Int, height: Int): Bitmap {
        val scale = maxOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val scaledWidth = source.width * scale
        val scaledHeight = source.height * scale
        val left = (width - scaledWidth) / 2
        val top = (height - scaledHeight) / 2
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(output).drawBitmap(source, Rect(0, 0, source.width, source.height),
                RectF(left, top, left + scaledWidth, top + scaledHeight), Paint(Paint.FILTER_BITMAP_FLAG))
        return output
    }
}
