package app.news.tags

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.LineBackgroundSpan
import androidx.annotation.ColorInt
import androidx.annotation.Px

/**
 * Paints [color] behind the text of each line it covers, reaching [extraPaddingPx] beyond the
 * text on every side.
 */
class ColorPaddingSpan(@ColorInt val color: Int, @Px val extraPaddingPx: Int) : LineBackgroundSpan {
    private val rect = RectF()

    override fun drawBackground(
        canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, lineNumber: Int
    ) {
        var lineEnd = end
        while (lineEnd > start && text[lineEnd - 1].isWhitespace()) lineEnd--
        if (lineEnd <= start) return
        val width = paint.measureText(text, start, lineEnd)
        val oldColor = paint.color
        paint.color = color
        rect.set(left - extraPaddingPx.toFloat(), top.toFloat(), left + width + extraPaddingPx, bottom.toFloat())
        canvas.drawRect(rect, paint)
        paint.color = oldColor
    }
}
