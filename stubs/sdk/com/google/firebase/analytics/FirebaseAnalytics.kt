// Stand-in for the Firebase Analytics SDK: records events in memory; does no network work.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.UUID

class FirebaseAnalytics private constructor(val context: Context) {
    /**
     * Every logged event as (name, params), oldest first, for tests to read.
     */
    val loggedEvents: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(mutableListOf())

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(name to params)
    }

    /**
     * Made once per process: the start time in seconds.
     */
    val sessionId: Task<Long>
        get() = Tasks.forResult(SESSION_ID)

    /**
     * Made once per process: a random id.
     */
    val appInstanceId: Task<String>
        get() = Tasks.forResult(APP_INSTANCE_ID)

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
    }

    companion object {
        private val SESSION_ID = System.currentTimeMillis() / 1000
        private val APP_INSTANCE_ID = UUID.randomUUID().toString().replace("-", "")

        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = synchronized(this) {
            instance ?: FirebaseAnalytics(context.applicationContext ?: context).also { instance = it }
        }
    }
}
