package text

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span that runs [action] when tapped; [underline] keeps the link underlined.
 */
class ClickActionSpan(
    private val underline: Boolean,
    private val action: () -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        action()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Called after super, so the link colour from super stays and only the underline changes.
        ds.isUnderlineText = underline
    }
}
