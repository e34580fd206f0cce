package app.reporter

import io.reactivex.rxjava3.functions.Consumer

/**
 * Error callback for subscriptions whose failure is neither rethrown nor reported.
 */
object ErrorConsumer : Consumer<Throwable> {
    // Errors are deliberately ignored.
    override fun accept(t: Throwable) {
    }
}
