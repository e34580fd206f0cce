/*
 * Reports a failure to load pop-up messages to Crashlytics, first as a log line and then as a
 * recorded non-fatal exception.
 */
package app.home

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import io.reactivex.functions.Consumer

object PopUpLoadErrorLogger : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        Firebase.crashlytics.log("Failed to load pop-up messages")
        Firebase.crashlytics.recordException(it)
    }
}
