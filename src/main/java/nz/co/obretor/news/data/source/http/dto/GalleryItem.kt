/*
 * Models a gallery entry read from JSON. It passes its id and the fixed Gallery type up to
 * ContentItem and carries its own Content payload.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.content.ContentItem
import nz.co.obretor.news.data.model.content.ImageItem

@JsonClass(generateAdapter = true)
class GalleryItem(
    @Json(name = "content")
    override val content: GalleryItem.Content,
    @Json(name = "id")
    id: String?
): ContentItem<GalleryItem.Content>(
    type = ContentItem.Type.Gallery,
    id = id
) {

    /**
     * source, caption and items are all non-null with no defaults, so each must be present in the
     * JSON.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "source")
        val source: String,
        @Json(name = "caption")
        val caption: String,
        @Json(name = "items")
        val items: List<ImageItem>
    )
}
