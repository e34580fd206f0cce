/*
 * Holds an item of type OEmbedResponse whose content carries an optional type string, an
 * OEmbedResponse and a url, with JSON names fixed by @Json for Moshi.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.source.http.dto.OEmbedResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OEmbedItem(
    @param:Json(name = "content")
    override val content: Content,
    @param:Json(name = "id")
    id: String?,
) : ContentItem<OEmbedItem.Content>(
    type = ContentItem.Type.OEmbedResponse,
    id = id
) {
    /**
     * Every field defaults to null, so any of the three keys may be missing from the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @param:Json(name = "type")
        val type: String? = null,
        @param:Json(name = "response")
        val response: OEmbedResponse? = null,
        @param:Json(name = "url")
        val url: String? = null,
    )
}
