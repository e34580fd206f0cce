/*
 * Draws text as a padded label. getSize reserves the text width plus twice the padding, and draw
 * fills exactly that width before drawing the text inset by the padding.
 */
package app.news.tags

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.annotation.ColorInt
import androidx.annotation.Px

/**
 * Draws the spanned text on a block of [color] that reaches [padding] beyond the text on each side.
 */
class ColorPaddingSpan(@ColorInt private val color: Int, @Px private val padding: Int) : ReplacementSpan() {

    /**
     * Example: text measuring 40.6 px with padding 8 reserves (40.6 + 16).toInt() = 56 px, so the
     * fraction is truncated.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + padding * 2).toInt()

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The same Paint draws the text, so its colour is saved here and put back before drawText;
        // otherwise the text would be drawn in the block colour.
        val textColor = paint.color
        paint.color = color
        canvas.drawRect(RectF(x, top.toFloat(), x + getSize(paint, text, start, end, null), bottom.toFloat()), paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
    }
}
