/*
 * Holds an item of type Quote whose content is optional quote text plus its cite, with JSON names
 * fixed by @Json for Moshi.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class QuoteItem(
    @param:Json(name = "content")
    override val content: Content,
    @param:Json(name = "id")
    id: String?,
) : ContentItem<QuoteItem.Content>(
    type = ContentItem.Type.Quote,
    id = id
) {
    /**
     * Both fields default to null, so either key may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @param:Json(name = "text")
        val text: String? = null,
        @param:Json(name = "cite")
        val cite: String? = null,
    )
}
