/*
 * Passes a link span's URL to the click callback when invoked.
 */
package app.ui.util

import android.text.style.URLSpan

class LinkClickAction(
    private val onUrlClicked: (String) -> Unit,
    private val span: URLSpan
) : () -> Unit {

    override fun invoke() {
        onUrlClicked.invoke(span.url)
    }
}
