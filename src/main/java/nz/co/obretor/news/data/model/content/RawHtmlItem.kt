/*
 * Holds an item of type RawHtml whose content is an optional HTML string and an optional base url,
 * with JSON names fixed by @Json for Moshi.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RawHtmlItem(
    @param:Json(name = "content")
    override val content: Content,
    @param:Json(name = "id")
    id: String?,
) : ContentItem<RawHtmlItem.Content>(
    type = ContentItem.Type.RawHtml,
    id = id
) {
    /**
     * Both fields default to null, so the JSON may omit either key.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @param:Json(name = "html")
        val html: String? = null,
        @param:Json(name = "baseUrl")
        val baseUrl: String? = null,
    )
}
