/*
 * Describes a search result that points at a section. The wrapper passes type and id on to
 * ContentItem and keeps its own Content, and every Content field defaults to null.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi uses SearchResultSectionItemJsonAdapter for this type.
 */
@JsonClass(generateAdapter = true)
class SearchResultSectionItem(
    @Json(name = "type") type: ContentItem.Type,
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?
) : ContentItem<SearchResultSectionItem.Content>(type, id) {

    /**
     * The null defaults make the adapter take its mask constructor when keys are missing;
     * resizedImageUrls is a var, so it can be replaced after parsing.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "sectionId") val sectionId: String? = null,
        @Json(name = "metadata") val metadata: String? = null,
        @Json(name = "headline") val headline: String? = null,
        @Json(name = "summary") val summary: String? = null,
        @Json(name = "image") val imageUrl: String? = null,
        @Json(name = "tabletImage") val tabletImageUrl: String? = null,
        @Json(name = "resizedImageUrls") var resizedImageUrls: ResizedImageUrls? = null
    )
}
