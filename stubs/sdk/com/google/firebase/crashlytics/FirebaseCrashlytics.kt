// Stand-in for the Firebase Crashlytics SDK: keeps logs and exceptions in memory; does no network work.
package com.google.firebase.crashlytics

import java.util.Collections

class FirebaseCrashlytics private constructor() {
    /**
     * Everything passed to [log] and [recordException], oldest first, for tests to read.
     */
    val logs: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val recordedExceptions: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())

    fun log(message: String) {
        logs.add(message)
    }

    fun recordException(throwable: Throwable) {
        recordedExceptions.add(throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
