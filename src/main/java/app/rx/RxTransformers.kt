package app.rx

import app.ads.DebugFlags
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import io.reactivex.CompletableTransformer
import io.reactivex.ObservableTransformer

/**
 * Shared transformers for the local stores' streams: an error is reported to Crashlytics (when
 * crash reporting is on) before it reaches the subscriber.
 */
object RxTransformers {

    /**
     * doOnError only observes. The error still reaches the subscriber, which must handle it.
     */
    fun <T> observable(): ObservableTransformer<T, T> =
        ObservableTransformer { upstream -> upstream.doOnError(::report) }

    fun completable(): CompletableTransformer =
        CompletableTransformer { upstream -> upstream.doOnError(::report) }

    private fun report(error: Throwable) {
        // Checked on every error, so a change to the flag applies to streams that are already
        // built.
        if (DebugFlags.isCrashReportingEnabled()) {
            Firebase.crashlytics.recordException(error)
        }
    }
}
