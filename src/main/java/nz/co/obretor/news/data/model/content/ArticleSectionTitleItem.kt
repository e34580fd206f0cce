/*
 * Models the title row of an article section. ContentItem gets the ArticleSectionTitle type and
 * the id, while Content holds the text and section id. additional defaults to null, so the JSON
 * may omit it.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ArticleSectionTitleItem(
        @Json(name = "content")
        override val content: Content,

        @Json(name = "id")
        id: String?,

        @Json(name = "additional")
        val additional: nz.co.obretor.news.data.model.Additional? = null
) : ContentItem<ArticleSectionTitleItem.Content>(ContentItem.Type.ArticleSectionTitle, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
            @Json(name = "title")
            val text: String? = null,
            @Json(name = "sectionId")
            val sectionId: String? = null
    )
}
