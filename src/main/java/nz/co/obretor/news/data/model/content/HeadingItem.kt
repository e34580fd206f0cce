/*
 * Models a heading block whose content reads its text from the title key and has an optional
 * numeric level; both are null when absent.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HeadingItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?,
) : ContentItem<HeadingItem.Content>(Type.Header, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val text: String? = null,
        @Json(name = "level") val level: Int? = null,
    )
}
