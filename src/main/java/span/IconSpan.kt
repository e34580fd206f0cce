package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import androidx.annotation.Dimension
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

/**
 * Draws [drawable] in place of the spanned text, centred on the line, with optional padding on
 * each side. A zero icon size keeps the drawable's bounds; a tinted icon takes the text colour.
 */
class IconSpan(private val drawable: Drawable) : ReplacementSpan() {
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
        if (size > 0f) {
            val height = size.roundToInt()
            val width = if (drawable.intrinsicHeight > 0) drawable.intrinsicWidth * height / drawable.intrinsicHeight else height
            drawable.setBounds(0, 0, width, height)
        }
    }

    fun setTinted(tinted: Boolean) {
        this.tinted = tinted
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        startPadding + drawable.bounds.width() + endPadding

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        if (tinted) DrawableCompat.setTint(drawable, paint.color)
        canvas.save()
        val transY = top + (bottom - top - drawable.bounds.height()) / 2f
        canvas.translate(x + startPadding, transY)
        drawable.draw(canvas)
        canvas.restore()
    }
}
