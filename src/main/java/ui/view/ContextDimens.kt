package ui.view

import android.content.Context
import androidx.annotation.DimenRes
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * Theme lookups on a [Context].
 */
object ContextDimens {

    /**
     * The resource id the theme attribute [attr] points at.
     */
    fun resolveAttribute(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        // References are followed to the end. An attribute the theme does not set leaves
        // resourceId at 0.
        context.theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    /**
     * The pixel size of the dimension resource [dimenRes].
     */
    fun dimenToPx(context: Context, @DimenRes dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)
}
