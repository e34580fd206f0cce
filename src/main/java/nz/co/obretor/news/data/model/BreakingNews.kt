/*
 * Describes one breaking-news item, reading JSON keys "title" and "isVideo" into headline and
 * isVideoLead; every property has a default.
 */
package nz.co.obretor.news.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BreakingNews(
    @Json(name = "storyId")
    val storyId: String? = null,
    @Json(name = "title")
    val headline: String? = null,
    @Json(name = "isVideo")
    val isVideoLead: Boolean = false,
    @Json(name = "additional")
    val additional: Additional? = null,
)
