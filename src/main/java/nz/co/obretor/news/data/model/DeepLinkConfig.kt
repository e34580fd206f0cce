/*
 * Describes one named deep-link pattern with a regex string and an integer priority, all three
 * required.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeepLinkConfig(
    @Json(name = "name")
    val name: String,

    @Json(name = "regex")
    val regex: String,

    @Json(name = "priority")
    val priority: Int,
)
