package ui.view

import android.text.TextUtils
import android.view.View
import android.widget.TextView

/** Ends text that runs past the view's line limit with an ellipsis, keeping the text defaults. */
fun TextView.clampLines() {
    // maxLines is not set here. The line limit comes from the layout or from setEllipsizedLines.
    ellipsize = TextUtils.TruncateAt.END
    applyTextDefaults()
}

/** True when the text holds at least one character. */
fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** True when the text holds more than white space. */
fun CharSequence?.isNotNullOrBlank(): Boolean = !isNullOrBlank()

/** Shows the view only while it has text. */
fun TextView.updateVisibility() {
    // White-space-only text still counts as text and keeps the view visible.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
