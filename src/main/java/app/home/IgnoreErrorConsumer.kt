/*
 * Error consumer that discards every throwable it receives without any action.
 */
package app.home

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        // noop
    }
}
