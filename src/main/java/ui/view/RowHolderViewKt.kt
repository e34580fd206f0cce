package ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

/** [this] dp in px. */
fun Int.dpToPx(context: Context): Int = toDouble().dpToPx(context)

/** [this] dp in px. */
fun Double.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).roundToInt()

/** A px text size in sp, for [TextView.setTextSize]. */
fun getScaledTextSize(@Px size: Float, resources: Resources): Float = size / resources.displayMetrics.scaledDensity

/** The pixel size of a dimension resource. */
fun Context.dimenPx(@DimenRes dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

/**
 * True when the collection is neither null nor empty.
 */
fun Collection<*>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** Scaled to [heightDp] dp high (width kept in proportion), with [padding] px above and below. */
fun Drawable.resize(heightDp: Int, @Px padding: Int): Drawable {
    // This uses the system density, not the given context's. At density 3, 20 dp gives 60 px.
    val height = (heightDp * Resources.getSystem().displayMetrics.density).roundToInt()
    // Integer proportion: 48×24 intrinsic at height 60 gives width 120. A drawable with no
    // intrinsic height is made square.
    val width = if (intrinsicHeight > 0) intrinsicWidth * height / intrinsicHeight else height
    return LayerDrawable(arrayOf(this)).apply {
        setLayerSize(0, width, height)
        // The insets add [padding] above and below the layer, so the result is height + 2×padding
        // tall.
        setLayerInset(0, 0, padding, 0, padding)
    }
}

/** An end drawable from a resource, tinted with the text colour when [tinted]. */
fun TextView.setTextDrawable(@DrawableRes endDrawable: Int, tinted: Boolean) {
    val drawable = AppCompatResources.getDrawable(context, endDrawable)?.let {
        // mutate comes before tinting, so other drawables from the same resource keep their own
        // tint.
        if (tinted) DrawableCompat.wrap(it.mutate()).also { d -> DrawableCompat.setTint(d, currentTextColor) } else it
    }
    // The start, top and bottom drawables are kept. Only the end is replaced, and a drawable that
    // fails to load clears it.
    val current = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(current[0], current[1], drawable, current[3])
}

/** One line, ending in an ellipsis. */
fun TextView.setEllipsizedLines(lines: Int = 1) {
    maxLines = lines
    ellipsize = TextUtils.TruncateAt.END
}

/** The text of [resId], hidden when there is none and [closeIfEmpty]. */
fun TextView.setButtonTextRes(@StringRes resId: Int?, closeIfEmpty: Boolean) {
    // Null and 0 both mean "no text". With closeIfEmpty false, the visibility is left as it was.
    if (resId == null || resId == 0) {
        text = ""
        if (closeIfEmpty) visibility = View.GONE
    } else {
        setText(resId)
        visibility = View.VISIBLE
    }
}
