/*
 * Turns a font attribute in a TypedArray into a Typeface. getFontCompat returns null when the
 * attribute is unset or the resource is not found, and loadFont applies either an explicit weight
 * or the style flags.
 */
package ui.view

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.StyleableRes

fun TypedArray.getFontCompat(
    context: Context,
    @StyleableRes index: Int,
    style: Int,
    weight: Int,
): Typeface? {
    return if (hasValue(index)) {
        try {
            context.loadFont(
                getResourceId(index, -1),
                style,
                weight,
            )
        } catch (e: Resources.NotFoundException) {
            null
        }
    } else {
        null
    }
}

/**
 * Loads the font resource [fontResId] in the given style, or at [weight] when one is given.
 */
fun Context.loadFont(fontResId: Int, style: Int, weight: Int): Typeface? {
    val font = androidx.core.content.res.ResourcesCompat.getFont(this, fontResId) ?: return null
    // The weight path keeps only the italic bit of style; for example, BOLD_ITALIC with weight 300
    // gives an italic at weight 300.
    return if (weight >= 0) {
        Typeface.create(font, weight, style and Typeface.ITALIC != 0)
    } else {
        Typeface.create(font, style)
    }
}
