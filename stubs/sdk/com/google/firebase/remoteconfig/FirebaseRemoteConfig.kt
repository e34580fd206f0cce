// Stand-in for the Firebase Remote Config SDK: reads the defaults XML and keeps values in memory; does no network work.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

/**
 * Values come from the defaults XML and, in place of a server, from [setValuesForTest]; a fetch
 * activates whatever the test has set.
 */
class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    @Volatile
    private var fetched: Map<String, String>? = null

    @Volatile
    private var active: Map<String, String> = emptyMap()

    /**
     * Parses a `<defaultsMap><entry><key/><value/></entry></defaultsMap>` resource through the
     * FirebaseApp's context. The task fails if there is no app or the resource can't be read.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> = try {
        val parsed = HashMap<String, String>()
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            if (key != null && value != null) parsed[key] = value
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        defaults = parsed
        Tasks.forResult(null)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /**
     * Resolves to true when the values set by a test differ from the active ones.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        val changed = values != active
        active = values
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    /**
     * For tests only: the values the next [fetchAndActivate] brings in, as a server would.
     */
    fun setValuesForTest(values: Map<String, Any>) {
        fetched = values.mapValues { it.value.toString() }
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
