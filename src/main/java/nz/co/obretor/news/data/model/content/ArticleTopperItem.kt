/*
 * Holds the data for an article topper: a ContentItem of type ArticleTopper. Its content carries
 * badges, headline texts, an attribution, an optional nested content item and a theme.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

/**
 * The id is handed to the ContentItem parent rather than kept here as its own property.
 */
@JsonClass(generateAdapter = true)
class ArticleTopperItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?
) : ContentItem<ArticleTopperItem.Content>(
    ContentItem.Type.ArticleTopper,
    id
) {
    /**
     * Every field may be null, and every field except featuredContent defaults to null.
     * featuredContent must therefore always be passed to the constructor, although null is
     * allowed.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "badges")
        val badges: List<Badge>? = null,
        @Json(name = "category")
        val category: String? = null,
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "sectionId")
        val sectionId: String? = null,
        @Json(name = "headline")
        val headline: String? = null,
        @Json(name = "summary")
        val summary: String? = null,
        @Json(name = "attribution")
        val attribution: ArticleTopperAttribution? = null,
        @Json(name = "featuredContent")
        val featuredContent: ContentItem<*>?,
        @Json(name = "theme")
        val theme: String? = null
    )

    /**
     * updatedTime needs a ZonedDateTime adapter registered on the Moshi instance, because Moshi
     * has none of its own.
     */
    @JsonClass(generateAdapter = true)
    data class ArticleTopperAttribution(
        @Json(name = "reporter")
        val reporter: String? = null,
        @Json(name = "reporterId")
        val reporterId: String? = null,
        @Json(name = "source")
        val source: String? = null,
        @Json(name = "sourceUrl")
        val sourceUrl: String? = null,
        @Json(name = "sourceImageUrl")
        val sourceImageUrl: String? = null,
        @Json(name = "sourceAlt")
        val sourceAlt: String? = null,
        @Json(name = "updatedTime")
        val updatedTime: ZonedDateTime? = null
    )
}
