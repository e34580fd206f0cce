package ui.view

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import androidx.annotation.StyleableRes

/**
 * Returns null when the attribute is unset or its font resource is not found. A value that is not
 * a resource reaches loadFont as -1.
 */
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
