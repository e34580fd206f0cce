package nz.co.obretor.news.ui.common.components.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list inside a vertical one: while a drag moves it, the parent list is asked not to
 * take the touch away.
 */
class NestedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(e)
        if (scrollState == SCROLL_STATE_DRAGGING) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return intercepted
    }
}
