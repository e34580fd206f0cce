/*
 * Runs a suspend function value on the calling thread without dispatching. Both entry points go
 * through invokeComputation. It calls compiled suspend lambdas directly and routes other function
 * values through CoroutineIntrinsics.invokeSuspendDirect. runCoroutine reports the outcome by
 * resuming the probed completion. runAndSuspend instead turns the outcome into the completion
 * state of a ScopeCoroutine and returns it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.start

import app.coroutines.intrinsics.CoroutineIntrinsics
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

object CoroutineStarter {

    /**
     * Runs [block] on the current thread without dispatching and resumes [completion] with its
     * result, unless it suspended.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> runCoroutine(
        block: Function2<in R, in Continuation<T>, out Any?>,
        receiver: R,
        completion: Continuation<T>
    ) {
        // Only the continuation the probe returns is resumed below.
        val isolation = probeCoroutineCreated(completion)
        var result: Any? = null
        try {
            // start suspend function.
            val context = completion.context
            // The completion's thread-context elements are installed for the call and restored in
            // the finally block, even when the block throws.
            val oldState = updateThreadContext(context, null)
            try {
                result = invokeComputation(block, receiver, isolation)
            } finally {
                restoreThreadContext(context, oldState)
            }
        } catch (e: Throwable) {
            // Any exception fails the completion. The return stops it from also being resumed with
            // success.
            isolation.resumeWith(Result.failure(e))
            return
        }
        // A suspended block resumes `isolation` itself later.
        if (result === COROUTINE_SUSPENDED) return
        isolation.resumeWith(Result.success(result as T))
    }

    /**
     * Runs [block] in [channel] without dispatching. Returns its result, or
     * [COROUTINE_SUSPENDED] when it suspended or still waits for children.
     */
    @JvmStatic
    @Suppress("unused")
    fun <T, R> runAndSuspend(
        channel: ScopeCoroutine<T>,
        receiver: R,
        block: Function2<in R, in Continuation<T>, out Any?>
    ): Any? {
        val outcome: Any? = try {
            invokeComputation(block, receiver, channel)
        } catch (e: Throwable) {
            // A thrown exception is wrapped so it goes through makeCompletingOnce like an ordinary
            // result.
            CompletedExceptionally(e)
        }
        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        return channel.makeCompletingOnce(outcome).let {
            when (it) {
                // The scope still waits for children, so it will finish later and the caller must
                // suspend. A failed final state rethrows its cause, and any other state is unboxed
                // to the value.
                COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> throw it.cause
                else -> it.unboxState()
            }
        }
    }

    /**
     * A compiled lambda is invoked with completion as its own continuation, so no wrapper is
     * created.
     */
    private fun <R, T> invokeComputation(
        block: Function2<in R, in Continuation<T>, out Any?>,
        receiver: R,
        completion: Continuation<T>
    ) = if (block is BaseContinuationImpl) {
        // Callable suspend lambdas directly
        block(receiver, completion)
    } else {
        CoroutineIntrinsics.invokeSuspendDirect(block, receiver, completion)
    }

}
