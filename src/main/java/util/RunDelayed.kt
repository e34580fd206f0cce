package util

/**
 * Runs [block] on the main looper after [delayMillis]; with no delay it runs on the next loop.
 */
fun runDelayed(delayMillis: Long = 0L, block: () -> Unit) = DelayedRunner.postDelayed(delayMillis, block)
