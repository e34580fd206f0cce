/*
 * Holds an image's attributes in content under the fixed type Image. All five Content fields are
 * optional and default to null, so any subset of their keys can be read.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ImageItem(
    @Json(name = "content")
    override val content: ImageItem.Content,
    @Json(name = "id")
    id: String?
) : ContentItem<ImageItem.Content>(
    id = id, type = ContentItem.Type.Image
) {
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "source")
        val source: String? = null,

        @Json(name = "caption")
        val caption: String? = null,

        @Json(name = "url")
        val imageUrl: String? = null,

        @Json(name = "width")
        val width: Int? = null,

        @Json(name = "height")
        val height: Int? = null
    )
}
