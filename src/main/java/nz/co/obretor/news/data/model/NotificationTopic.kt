/*
 * Describes one notification topic parsed from JSON by Moshi; every field is nullable, and the two
 * flags default to false rather than null.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationTopic(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "topic")
    val topic: String? = null,
    @Json(name = "group")
    val group: String? = null,
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "master")
    val isMaster: Boolean? = false,
    @Json(name = "pathOrAlias")
    val pathOrAlias: String? = null,
    @Json(name = "onboarding")
    val usedInOnboarding: Boolean? = false
)
