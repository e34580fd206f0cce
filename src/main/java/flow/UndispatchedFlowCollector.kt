/*
 * Each value emitted here is handed to the wrapped collector inside a fixed context, reusing state
 * prepared once at construction.
 */
package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

// Emits into the downstream collector in the given context without dispatching.
internal class UndispatchedFlowCollector<T>(
    private val collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once, so every emit reuses the same thread-context data.
     */
    private val contextState = threadContextElements(context)
    /**
     * Built once rather than on each emission.
     */
    private val emitRef: suspend (T) -> Unit = { collector.emit(it) }

    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, contextState, emitRef)
    }
}
