package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 *  Awaits for [Task] to complete and return result of the task or throw exceptions in case of
 *  failure or cancellation. Essentially converts callback application of the Task into suspending
 *  version.
 *
 *  To wrap this in kotlin's [Result] type use [runCatching]
 */
suspend fun <T> Task<T>.await(): T {
    return awaitCancellable(null)
}

/**
 * Awaits for [Task] to complete and returns result of the task or throws exception in case of
 * failure of or cancellation.
 *
 * @param[source] is optional [CancellationTokenSource] that can be cancelled when the awaiting
 * job is cancelled before the Task is completed
 */
suspend fun <T> Task<T>.awaitCancellable(source: CancellationTokenSource?): T {
    // An already finished task is answered at once without suspending or registering a listener.
    if (isComplete) {
        val e = exception
        return if (e == null) {
            // A cancelled task with no exception surfaces as CancellationException rather than a
            // null result.
            if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
            else result
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor, {
            val e = it.exception
            if (e == null) {
                if (it.isCanceled) cont.cancel() else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        })
        // Only cancels the token source; the listener stays registered and its later resume or
        // cancel is ignored.
        if (source != null) cont.invokeOnCancellation { source.cancel() }
    }
}
