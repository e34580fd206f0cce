package extensions

import android.graphics.PointF
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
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
    if (LinkifyCompat.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)) {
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
