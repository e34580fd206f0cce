// Stand-in for the Firebase Cloud Messaging SDK: keeps topics and a token in memory; does no network work.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections
import java.util.UUID

class FirebaseMessaging private constructor() {
    @Volatile
    var isAutoInitEnabled: Boolean = true

    private val topics = Collections.synchronizedSet(LinkedHashSet<String>())

    /**
     * The topics subscribed to now, for tests to read.
     */
    val subscribedTopics: Set<String>
        get() = synchronized(topics) { topics.toSet() }

    /**
     * Made once per process.
     */
    val token: Task<String>
        get() = Tasks.forResult(TOKEN)

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics.remove(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val TOKEN = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
