/*
 * Starts a suspend function value that takes a receiver, without dispatching or intercepting it.
 * Each public entry point first passes the completion through the coroutine creation probe and
 * uses the continuation it returns. Compiled suspend lambdas, which are BaseContinuationImpl
 * instances, make their own coroutine through create. Any other function value is called from a
 * small hand-built continuation, so its result still reaches the completion through the normal
 * resume path. intercepted works only on the ContinuationImpl these methods can return;
 * invokeSuspendDirect calls the block at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

object CoroutineIntrinsics {

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> createCoroutineUnintercepted(
        block: Function2<in R, in Continuation<T>, out Any?>,
        receiver: R,
        completion: Continuation<T>
    ): Continuation<Unit> {
        // The probe may hand back a different continuation, and only that one is used from here
        // on.
        val probeCompletion = probeCoroutineCreated(completion)

        return if (block is BaseContinuationImpl) {
            (block as BaseContinuationImpl).create(receiver, probeCompletion)
        } else {
            // The block runs with the new continuation as `this`, so if it suspends, its later
            // resume comes back into this state machine.
            createSuspendComputationDirect(probeCompletion, probeCompletion.context) {
                block(receiver, this)
            }
        }
    }

    /**
     * Wraps [block] in a continuation that runs it once and then hands back its result.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun createSuspendComputationDirect(
        completion: Continuation<*>,
        context: CoroutineContext,
        crossinline block: Continuation<Any?>.() -> Any?
    ): Continuation<Unit> =
        if (context === EmptyCoroutineContext)
            /**
             * An empty context selects RestrictedContinuationImpl, which keeps no context of its
             * own; any other context goes to ContinuationImpl below.
             */
            object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                // State: 0 means not started, 1 means the block has run and its resume is pending,
                // 2 means done.
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            // The label is set before the block runs. If the block returns
                            // COROUTINE_SUSPENDED and is resumed later with value v, that resume
                            // lands in branch 1, which returns v to the completion.
                            label = 1
                            // A failure passed in to start the coroutine is rethrown here, and the
                            // block never runs.
                            result.getOrThrow()
                            block()
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(completion as Continuation<Any?>, context) {
                /**
                 * Same three states as the restricted variant above.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            block()
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }

    /**
     * Wraps completion in a pass-through continuation: invokeSuspend returns the value or throws
     * the failure, and BaseContinuationImpl then forwards that outcome to completion.
     */
    @JvmStatic
    fun <T> wrapWithContext(completion: Continuation<T>): Continuation<T> =
        completion.context.let { context ->
            @Suppress("UNCHECKED_CAST")
            if (context === EmptyCoroutineContext)
                object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
                    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
                }
            else
                object : ContinuationImpl(completion as Continuation<Any?>, context) {
                    override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
                }

        } as Continuation<T>

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> intercepted(completion: Continuation<T>): Continuation<T> =
        (completion as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: completion

    /**
     * Calls the block on the caller's thread and returns what it returns, which may be
     * COROUTINE_SUSPENDED; a later resume goes through the wrapper to completion.
     */
    @JvmStatic
    fun <R, T> invokeSuspendDirect(
        block: Function2<in R, in Continuation<T>, out Any?>,
        receiver: R,
        completion: Continuation<T>
    ): Any? {
        val continuation = wrapWithContext(probeCoroutineCreated(completion))
        return block(receiver, continuation)
    }

}
