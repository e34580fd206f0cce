package extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.Px

/** Sets the top margin when the view has margin layout params. */
fun View.setTopMargin(@Px margin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = margin
        layoutParams = it
    }
}

/** Sets the compound drawables by resource id (0 for none), start to bottom. */
fun TextView.setDrawables(
    @DrawableRes left: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes right: Int = 0,
    @DrawableRes bottom: Int = 0
) = setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)

/** Sets the compound drawables, start to bottom; null clears one. */
fun TextView.setDrawableImages(
    left: Drawable?,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) = setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom)
