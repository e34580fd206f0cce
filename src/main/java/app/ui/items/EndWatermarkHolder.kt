/*
 * Builds a full-width image view that shows the end watermark drawable centred, with its alpha
 * read from the current theme and a bottom margin. It wraps that view in a view holder that always
 * reports a light theme.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.getFloatOrThrow
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.DarkThemeAware
import app.list.holders.BaseImageViewHolder
import nz.co.obretor.news.R
import ui.view.setMargins

private fun createWatermarkView(parent: ViewGroup): ImageView {
    return AppCompatImageView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        scaleType = ImageView.ScaleType.CENTER
        setImageResource(R.drawable.ic_end_watermark)

        // opacity is taken from the current theme
        val typedArray = parent.context.theme.obtainStyledAttributes(intArrayOf(R.attr.watermarkOpacity))
        // getFloatOrThrow throws if the theme does not define watermarkOpacity, so every theme
        // that shows this holder must set it; the TypedArray is recycled straight after the read.
        val opacity = typedArray.getFloatOrThrow(0)
        typedArray.recycle()
        alpha = opacity

        val paddingBottom = resources.getDimensionPixelSize(R.dimen.padding_44)
        setMargins(bottomMargin = paddingBottom)
    }
}

open class EndWatermarkHolder(parent: ViewGroup) :
    BaseImageViewHolder<ImageView>(createWatermarkView(parent)), DarkThemeAware {

    /**
     * Fixed at false, whatever theme is active.
     */
    override val isDark: Boolean = false
}
