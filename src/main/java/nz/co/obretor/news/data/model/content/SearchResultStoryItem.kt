/*
 * Models one search-result story as a content item with a type, an optional id and a Content
 * payload. Moshi maps each JSON key named in @Json onto these properties when it reads or writes
 * the item.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
class SearchResultStoryItem(
    @Json(name = "type") type: ContentItem.Type,
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?
) : ContentItem<SearchResultStoryItem.Content>(type, id) {
    /**
     * Every property defaults to null, so a key missing from the JSON leaves that property null.
     * resizedImageUrls is the only var, so it can be replaced after parsing.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "storyId") val storyId: String? = null,
        @Json(name = "metadata") val metadata: String? = null,
        @Json(name = "updateTime") val updateTime: ZonedDateTime? = null,
        @Json(name = "headline") val headline: String? = null,
        @Json(name = "summary") val summary: String? = null,
        @Json(name = "image") val imageUrl: String? = null,
        @Json(name = "tabletImage") val tabletImageUrl: String? = null,
        @Json(name = "resizedImageUrls") var resizedImageUrls: ResizedImageUrls? = null
    )
}
