package extensions

import android.graphics.PointF
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.text.util.LinkifyCompat

/**
 * Turns web addresses and email addresses in the text into links, leaving phone numbers and
 * other patterns alone; links already in the text keep working.
 */
fun TextView.autoLinkSensibly() {
    val spannable = text as? Spannable ?: SpannableString(text)
    val existingLinks = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        .map { it to intArrayOf(spannable.getSpanStart(it), spannable.getSpanEnd(it), spannable.getSpanFlags(it)) }
    val added = LinkifyCompat.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
    existingLinks.forEach { (span, pos) -> spannable.setSpan(span, pos[0], pos[1], pos[2]) }
    if (added) {
        text = spannable
        if (movementMethod !is LinkMovementMethod) {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}

/** The view's top-left corner on the screen. */
fun View.getScreenLocation(): PointF {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return PointF(location[0].toFloat(), location[1].toFloat())
}
