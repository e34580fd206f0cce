package app.reporter

import q3.f

/**
 * Error callback for subscriptions whose failure is neither rethrown nor reported.
 */
object ErrorConsumer : f<Throwable> {
    // Errors are deliberately ignored.
    override fun accept(t: Throwable) {
    }
}
