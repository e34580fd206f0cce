/*
 * Analytics setup read from JSON: shared base properties and named events that each carry their
 * own properties.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyticsConfig(
    @Json(name = "baseProperties")
    val baseProperties: Map<String, String>? = null,

    @Json(name = "events")
    val events: Map<String, Event>? = null
) {
    /**
     * Yields null when events is null or lacks the key. Otherwise it returns a copy with the base
     * merged under the event's properties: base {a=1, b=2} and event {b=3} give {a=1, b=3}.
     */
    fun getEvent(event: String): Event? {
        return events?.get(event)?.let {
            val baseProperties = baseProperties.orEmpty()
            val eventProperties = it.properties.orEmpty()
            it.copy(properties = baseProperties + eventProperties)
        }
    }

    @JsonClass(generateAdapter = true)
    data class Event(
        @Json(name = "name")
        val name: String,

        @Json(name = "properties")
        val properties: Map<String, String>? = null
    )
}
