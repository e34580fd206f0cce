package ui.view

import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Px
import androidx.annotation.StyleRes

/** Click listener under the shared default debounce window. */
fun <V : View> V.setDefaultDebounceClickListener(listener: () -> Unit): V = setOnDebounceClickListener(listener)

/** Applies the view and text attributes of [styleRes] to this view. */
fun View.applyStyle(@StyleRes styleRes: Int) = applyViewAttributes(defStyleRes = styleRes)

/** Shows or hides the view with a fade. */
fun View.showWithAnimation(visible: Boolean) = show(visible = visible, animate = true)

/** The same start and end margin, [margin] px. */
fun View.setDefaultMargin(@Px margin: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // Views without margin layout params are left unchanged. The params are set back so the
        // new margins take part in layout.
        it.marginStart = margin
        it.marginEnd = margin
        layoutParams = it
    }
}

/** Text rows break lines simply and without hyphens. */
fun TextView.applyTextDefaults() {
    // Every text row wraps its lines the same way, with no hyphens inserted.
    breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
    hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
}

/** True when the text holds more than white space. */
fun CharSequence?.hasContent(): Boolean = hasText()
