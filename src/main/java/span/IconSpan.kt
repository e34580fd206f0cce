package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import androidx.annotation.Dimension
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Draws [drawable] in place of the text it covers, centred on the line, with padding on either
 * side. A non-zero icon size scales the drawable to that height; a tinted icon takes the text
 * colour.
 */
class IconSpan(val drawable: Drawable) : ReplacementSpan() {

    private var startPadding = 0
    private var endPadding = 0
    private var iconSize = 0f
    private var tinted = false

    fun setStartPadding(@Dimension padding: Int) {
        startPadding = padding
    }

    fun setEndPadding(@Dimension padding: Int) {
        endPadding = padding
    }

    fun setIconSize(@Dimension size: Float) {
        iconSize = size
    }

    fun setTinted(tint: Boolean) {
        tinted = tint
    }

    private fun iconWidth(): Int {
        val bounds = drawable.bounds
        // With no icon size, or bounds of zero height, the drawable's own bound width is used, so
        // bounds must be set before measuring.
        if (iconSize <= 0f || bounds.height() == 0) return bounds.width()
        // Keeps the aspect ratio: bounds of 24×12 with an icon size of 36 give a width of 72.
        return (bounds.width() * iconSize / bounds.height()).toInt()
    }

    private fun iconHeight(): Int = if (iconSize > 0f) iconSize.toInt() else drawable.bounds.height()

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // The font metrics are the paint's own, so the icon never changes the line height.
        fm?.let { paint.getFontMetricsInt(it) }
        return startPadding + iconWidth() + endPadding
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (tinted) DrawableCompat.setTint(drawable, paint.color)
        val width = iconWidth()
        val height = iconHeight()
        // The caller's bounds are saved and restored, so iconWidth keeps measuring from them on
        // the next call.
        val bounds = drawable.copyBounds()
        drawable.setBounds(0, 0, width, height)
        canvas.save()
        // Centred between top and bottom: top 0, bottom 40 and height 24 give an offset of 8.
        canvas.translate(x + startPadding, top + (bottom - top - height) / 2f)
        drawable.draw(canvas)
        canvas.restore()
        drawable.bounds = bounds
    }
}
