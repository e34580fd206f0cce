package util

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the main looper after a delay.
 */
object DelayedRunner {

    /**
     * One handler serves all callers. Blocks run on the main thread whichever thread posts them.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(delayMillis: Long, block: () -> Unit) {
        handler.postDelayed(block, delayMillis)
    }
}
