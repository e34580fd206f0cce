package debounce

import android.os.SystemClock
import android.view.View

/**
 * Drops a click that comes within the interval of the last accepted click under the same key.
 */
object Debounce {
    val DEFAULT_KEY = Any()

    private val lastClicks = HashMap<Any, Long>()

    class DebounceClickListener(
        private val debounceKey: Any,
        private val interval: Long,
        private val listener: () -> Unit,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = SystemClock.elapsedRealtime()
            val last = lastClicks[debounceKey]
            if (last != null && now - last < interval) return
            lastClicks[debounceKey] = now
            listener()
        }
    }
}
