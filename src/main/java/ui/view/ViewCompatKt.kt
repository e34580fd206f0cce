package ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.TextViewCompat

/** The drawable for [resId], vector drawables included; null when it cannot be loaded. */
fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? = AppCompatResources.getDrawable(this, resId)

/** Applies the text appearance [style] on every API level. */
fun TextView.setTextAppearanceCompat(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

/**
 * Shows the view when [isVisible], else hides it: GONE, or INVISIBLE (keeping its space) when
 * [isVisibleOnInitialLoad] is false. The change fades when [animate] is set and the view has been
 * laid out.
 */
fun View.setVisible(isVisible: Boolean, animate: Boolean = false, isVisibleOnInitialLoad: Boolean = true) {
  // The fade runs only once the view is laid out. Before its first layout, the view takes its new
  // visibility at once. INVISIBLE keeps the view's space, and GONE gives it up.
  show(
    visible = isVisible,
    visibilityWhenHidden = if (isVisibleOnInitialLoad) View.GONE else View.INVISIBLE,
    animate = animate && isLaidOut
  )
}
