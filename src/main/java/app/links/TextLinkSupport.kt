/*
 * Link movement method shared through a lazily created singleton. It finds the clickable span
 * under a touch, selects the link on press and clicks it on release. An ActivityNotFoundException
 * from the click goes to a handler, and the handler's result becomes the touch result.
 */
package app.links

import android.content.ActivityNotFoundException
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

class TextLinkSupport(private val listener: ActivityErrorHandler)
    : LinkMovementMethod() {

    companion object {
        private val instanceLazy = lazy(InstanceInitializer)

        fun get(): TextLinkSupport = instanceLazy.value
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        try {
            val action = event.action

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll, e.g. x 50, padding 10, scroll 0 gives 40.
                val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
                val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                val link = buffer.getSpans(off, off, CharacterStyle::class.java)
                // The underlying style unwraps wrapped spans, so clickable spans are found even
                // when wrapped.
                var target = link.firstNotNullOfOrNull { it.underlying as? ClickableSpan }

                if (target != null) {
                    if (action == MotionEvent.ACTION_UP)
                        target.onClick(widget)
                    else if (action == MotionEvent.ACTION_DOWN)
                        // Selects the whole link span, which highlights it while pressed.
                        Selection.setSelection(buffer, buffer.getSpanStart(target), buffer.getSpanEnd(target))
                    return true
                } else
                    Selection.removeSelection(buffer)
            }
            // Other actions, and touches that miss a link, fall through to the default behavior.
            return super.onTouchEvent(widget, buffer, event)
        } catch (e: ActivityNotFoundException) {
            // The default handler returns false, so the touch is reported as not handled.
            return listener.handle(e)
        }
    }

    interface ActivityErrorHandler {
        fun handle(e: ActivityNotFoundException): Boolean
    }

    private object InstanceInitializer: () -> TextLinkSupport {
        override fun invoke() =
                TextLinkSupport(IgnoreActivityError())

        class IgnoreActivityError: ActivityErrorHandler {
            override fun handle(e: ActivityNotFoundException) =
                    false
        }
    }
}
