/*
 * Models a liveblog article topper as data that Moshi can read. The outer item fixes its type to
 * LiveBlogArticleTopper and passes the id up to ContentItem. Its Content holds the fields that are
 * shown. Nearly every field is nullable with a null default, so a JSON key that is absent leaves
 * that field null. The nested attribution carries reporter and source details and an optional
 * ZonedDateTime.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
class LiveblogArticleTopperItem(
    @Json(name = "content")
    override val content: Content,

    @Json(name = "id")
    id: String?
) : ContentItem<LiveblogArticleTopperItem.Content>(
    type = ContentItem.Type.LiveBlogArticleTopper,
    id = id
) {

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

    /**
     * featuredContent is typed as ContentItem<*>, so decoding it needs an adapter for that base
     * type registered with Moshi. Unlike its neighbours, it declares no default value.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "badges")
        val badges: List<Badge>? = null,
        @Json(name = "liveBlogBadge")
        val liveBlogBadge: Badge? = null,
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

}
