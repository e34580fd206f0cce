/*
 * Applies the theme's accent colour to the refresh progress indicator once, at construction.
 */
package nz.co.obretor.news.ui.common.components

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.getColorOrThrow
import nz.co.obretor.news.R

/** Default styled [androidx.swiperefreshlayout.widget.SwipeRefreshLayout]. */
class SwipeRefreshLayout(
    context: Context,
    attrs: AttributeSet?
) : androidx.swiperefreshlayout.widget.SwipeRefreshLayout(
    context,
    attrs
) {
    init {
        // Use the theme's accent colour for the progress indicator
        val attributes = this.context.theme.obtainStyledAttributes(intArrayOf(R.attr.colorAccent))
        // Throws if the theme does not define colorAccent, so construction fails instead of
        // falling back to a default colour.
        val accentColor = attributes.getColorOrThrow(0)
        attributes.recycle()
        setColorSchemeColors(accentColor)
    }
}
