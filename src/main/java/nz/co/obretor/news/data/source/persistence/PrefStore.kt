/*
 * Persists app flags, timestamps, an install id and postponed analytics events in one private
 * SharedPreferences file, exposing most of them as delegated properties that read the file on each
 * access and write it on each assignment. Boolean and string properties use imported delegate
 * helpers, while two private extension functions build delegates that turn dates and events into
 * strings. The two index maps live only in memory and are lost when the object is discarded.
 * Generic key methods let callers set flags, count, list keys by prefix, check and remove entries.
 */
package nz.co.obretor.news.data.source.persistence

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.GsonBuilder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import nz.co.obretor.news.data.model.PostponedAnalyticsEvent
import org.threeten.bp.ZonedDateTime
import java.util.UUID
import ui.view.boolean as booleanPreference
import ui.view.remove as removeKey
import ui.view.string as stringPreference

class PrefStore(
    context: Application,
    private val prefs: SharedPreferences = context.getSharedPreferences("1news", Context.MODE_PRIVATE)
) {
    var hasPromptedForNotifications by prefs.booleanPreference("hasPromptedForNotifications", false)

    var hasShownNotificationOnboarding by prefs.booleanPreference("hasShownNotificationOnboarding", false)
    var hasInitialNotificationSetup by prefs.booleanPreference("hasInitialNotificationSetup", false)
    var hasConfirmedNotifications by prefs.booleanPreference("hasConfirmedNotifications", false)
    var hasInteractedWithSettings by prefs.booleanPreference("hasInteractedWithSettings", false)
    var skippedNotificationOn by prefs.dateTime("skippedNotificationOn")


    var needsResubscribingToAllTopics by prefs.booleanPreference(
        "needsResubscribingToAllTopics",
        false
    )

    var recommendedVersionSeenOn by prefs.dateTime("recommendedVersionSeenOn")

    /**
     * An empty string marks "no id yet"; the value is only read and filled through getInstallId.
     */
    private var installUUID by prefs.stringPreference("install", "")

    var updatedTokenOn by prefs.dateTime("updatedTokenOn")

    var postponedLegacyAnalytics by prefs.postponedAnalyticsEvent("postponedAnalytics")
    var postponedAnalytics by prefs.postponedAnalyticsEvent("postponedAnalyticsNew")


    /**
     * A map of gallery ids and the last image index viewed, kept in memory only.
     */
    var galleryImageIndexes = mutableMapOf<String, Int>()

    /**
     * A map of story ids and the last carousel index viewed, kept in memory only.
     */
    var carouselStoryIndexes = mutableMapOf<String, Int>()

    /**
     * Synchronized on this instance so the check-then-write runs as one step, keeping two threads
     * from each storing a different new id. Later calls return the stored id, unless the "install"
     * key is removed, after which a fresh UUID is made.
     */
    @Synchronized
    fun getInstallId(): String {
        var install = installUUID
        if (install.isNullOrEmpty()) {
            install = UUID.randomUUID().toString()
            installUUID = install
        }
        return install
    }

    /**
     * Stores a date as the string from ZonedDateTime.toString and reads it back with
     * ZonedDateTime.parse, so a stored string that does not parse throws on read instead of
     * returning null. Assigning null deletes the key.
     */
    private fun SharedPreferences.dateTime(key: String) = object : ReadWriteProperty<Any?, ZonedDateTime?> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): ZonedDateTime? {
            val date = getString(key, null)
            return if (date != null) {
                ZonedDateTime.parse(date)
            } else {
                null
            }
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: ZonedDateTime?) {
            if (value != null) {
                edit {
                    val date = value.toString()
                    date?.let { putString(key, it) }
                        ?: run { remove(key) }
                }
            } else {
                edit {
                    remove(key)
                }
            }
        }
    }

    /**
     * Keeps an event as Gson JSON under the given key. A missing key or JSON that fails to parse
     * reads as null rather than throwing.
     */
    private fun SharedPreferences.postponedAnalyticsEvent(key: String) =
        object : ReadWriteProperty<Any?, PostponedAnalyticsEvent?> {
            override fun getValue(
                thisRef: Any?,
                property: KProperty<*>
            ): PostponedAnalyticsEvent? {
                val event = getString(key, null)
                return if (event != null) {
                    try {
                        val gson = GsonBuilder().create()
                        gson.fromJson(event, PostponedAnalyticsEvent::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
            }

            override fun setValue(
                thisRef: Any?,
                property: KProperty<*>,
                value: PostponedAnalyticsEvent?
            ) {
                if (value != null) {
                    edit {
                        // If serialization fails, the key is removed, so a stale earlier event is
                        // not left behind.
                        val event = try {
                            val gson = GsonBuilder().create()
                            gson.toJson(value, PostponedAnalyticsEvent::class.java)

                        } catch (e: Exception) {
                            null
                        }
                        event?.let { putString(key, it) }
                            ?: run { remove(key) }
                        // Writes synchronously inside the block, before the edit helper applies
                        // the same changes.
                        commit()
                    }
                } else {
                    edit {
                        remove(key)
                    }
                }
            }
        }


    /**
     * Only ever writes true; callers test the flag through hasPreference or find it with
     * getAllKeysWith.
     */
    fun addFlagPreference(key: String) {
        prefs.edit {
            putBoolean(key, true)
        }
    }

    fun getAllKeysWith(prefix: String): List<String> {
        val keys = mutableListOf<String>()
        // An empty prefix yields an empty list, not every key. With keys "seen_a", "seen_b" and
        // "other", the prefix "seen_" gives "seen_a" and "seen_b".
        if (prefix.isNotEmpty()) {
            prefs.all.iterator().forEach { mapEntry ->
                mapEntry.key?.let { key ->
                    if (key.startsWith(prefix)) {
                        keys.add(mapEntry.key)
                    }

                }
            }
        }
        return keys
    }

    /**
     * Returns the value after incrementing: a missing key is treated as 0, so the first call
     * stores and returns 1 and the next returns 2.
     */
    fun getAndIncreaseCounter(key: String): Int {
        var count = prefs.getInt(key, 0)
        count++
        prefs.edit {
            putInt(key, count)
        }
        return count

    }

    fun hasPreference(key: String): Boolean {
        return prefs.contains(key)
    }

    fun removePreference(key: String) {
        prefs.removeKey(key)
    }

}
