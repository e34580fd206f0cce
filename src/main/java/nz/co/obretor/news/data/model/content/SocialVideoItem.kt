/*
 * Declares the social video item: a JSON "content" object and an optional "id", given to
 * ContentItem with the SocialVideo type.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SocialVideoItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?) : ContentItem<SocialVideoItem.Content>(ContentItem.Type.SocialVideo, id) {

    /**
     * Without an "items" key, the list defaults to empty.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val title: String? = null,
        @Json(name = "items") val items: List<VideoItem> = listOf()
    )
}
