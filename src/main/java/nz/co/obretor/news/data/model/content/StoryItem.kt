/*
 * Models a story entry in content JSON: its type and id are passed up to ContentItem, and it
 * exposes a typed Content payload. Moshi generates the adapters for both classes from these
 * annotations.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional
import org.threeten.bp.ZonedDateTime

/**
 * Because additional defaults to null, JSON without that key still parses.
 */
@JsonClass(generateAdapter = true)
class StoryItem(
    @Json(name = "type") type: ContentItem.Type,
    @Json(name = "content") override val content: StoryItem.Content,
    @Json(name = "id") id: String?,
    @Json(name = "additional") val additional: Additional? = null
) : ContentItem<StoryItem.Content>(type, id) {

    /**
     * Every field has a default, so any subset of keys parses, and a missing isVideo key gives
     * false. Several JSON names differ from the property names, for example image maps to
     * imageUrl. The theme and resizedImageUrls fields are var, so they can be changed after
     * parsing.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "storyId") val storyId: String? = null,
        @Json(name = "breaking") val isBreaking: Boolean? = null,
        @Json(name = "updateTime") val updateTime: ZonedDateTime? = null,
        @Json(name = "badges") val badges: List<Badge>? = null,
        @Json(name = "videoDuration") val videoDuration: String? = null,
        @Json(name = "sponsorInfo") val sponsorInfo: String? = null,
        @Json(name = "headline") val headline: String? = null,
        @Json(name = "summary") val summary: String? = null,
        @Json(name = "category") val category: String? = null,
        @Json(name = "image") val imageUrl: String? = null,
        @Json(name = "tabletImage") val tabletImageUrl: String? = null,
        @Json(name = "popularity") val popularity: String? = null,
        @Json(name = "isVideo") val isVideoLead: Boolean = false,
        @Json(name = "theme") var theme: String? = null,
        @Json(name = "resizedImageUrls") var resizedImageUrls: ResizedImageUrls? = null
    )
}
