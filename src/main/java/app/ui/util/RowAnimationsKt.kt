package app.ui.util

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Slides the view in from [slideOffset] px to the side while it fades in, then leaves it visible.
 */
fun View.animateSlideIn(duration: Long, slideOffset: Float) {
    translationX = slideOffset
    visibility = View.VISIBLE
    ViewCompat
        .animate(this)
        .alpha(1f)
        .translationX(0f)
        .setDuration(duration)
        .start()
}
