/*
 * Models a delineator block whose content holds only an optional title, which is null when the key
 * is absent.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DelineatorItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?,
) : ContentItem<DelineatorItem.Content>(Type.Delineator, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val title: String? = null,
    )
}
