/*
 * Describes a reporter returned in search results: a ContentItem whose type and id go to the
 * parent constructor and whose content payload holds optional reporter fields, including resized
 * image URLs.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SearchResultReporterItem(@Json(name = "type") type: ContentItem.Type,
                               @Json(name = "content") override val content: Content,
                               @Json(name = "id") id: String?)
    : ContentItem<SearchResultReporterItem.Content>(type, id) {

    /**
     * Every field defaults to null. resizedImageUrls is the only var, so it alone can be
     * reassigned after construction.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
            @Json(name = "reporterId") val reporterId: String? = null,
            @Json(name = "metadata") val metadata: String? = null,
            @Json(name = "headline") val headline: String? = null,
            @Json(name = "summary") val summary: String? = null,
            @Json(name = "image") val imageUrl: String? = null,
            @Json(name = "tabletImage") val tabletImageUrl: String? = null,
            @Json(name = "resizedImageUrls") var resizedImageUrls: ResizedImageUrls? = null
    )
}
