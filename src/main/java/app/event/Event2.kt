/*
 * Delivers a payload at most once: the first consume call atomically flips a flag and returns it,
 * and later calls get null.
 */
package app.event

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Represents an event that may only be consumed once
 */
open class Event2<out T>(val value : T? = null) {
    private val consumed = AtomicBoolean(false)

    open fun unwrap() : T {
        // A null value yields the event itself, cast unchecked.
        return value ?: this as T
    }

    fun consume(): T? {
        return if (!consumed.getAndSet(true)) {
            unwrap()
        } else null
    }

    fun consumeWith(onEventUnhandledContent: (T) -> Unit) {
        consume()?.let { content ->
            onEventUnhandledContent(content)
        }
    }
}
