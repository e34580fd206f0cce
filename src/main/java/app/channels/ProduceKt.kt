package app.channels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

/**
 * Suspends until the channel is closed or the caller is cancelled, then invokes [block].
 */
public suspend fun app.channels.ProducerScope<*>.awaitClose(block: () -> Unit) {
    // The Job in the caller's context must be this producer itself, so a nested coroutine or
    // another scope fails here instead of waiting on a channel it does not own.
    check(kotlin.coroutines.coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        // Suspends until the channel closes. If the caller is cancelled first, the wait ends with
        // a CancellationException.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose {
                cont.resume(Unit)
            }
        }
    } finally {
        // Runs on both paths, after a close and after a cancellation, so cleanup in block always
        // happens once the wait ends.
        block()
    }
}

/**
 * Launches a new coroutine that produces values by sending them to a channel
 * and returns the coroutine as a [ReceiveChannel].
 *
 * @param context additional to [CoroutineScope.coroutineContext] context of the coroutine.
 * @param capacity capacity of the channel's buffer (no buffer by default).
 * @param onBufferOverflow action on buffer overflow, [BufferOverflow.SUSPEND] by default.
 * @param start coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param onCompletion optional handler invoked when the coroutine completes.
 * @param block the coroutine code.
 */
public fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((cause: Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = app.channels.Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // The handler is registered before the coroutine starts, so a body that finishes immediately
    // still reaches it.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    coroutine.start(start, coroutine, block)
    return coroutine
}
