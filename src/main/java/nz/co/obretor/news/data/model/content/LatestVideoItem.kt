/*
 * Models the latest-video content item: a required Content block and a nullable id, passed to
 * ContentItem tagged as LatestVideo, where Content holds an optional title and a video list that
 * defaults to empty.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LatestVideoItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?,
) : ContentItem<LatestVideoItem.Content>(
        type = Type.LatestVideo,
        id = id,
    ) {
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title")
        val title: String? = null,
        @Json(name = "items")
        val items: List<VideoItem> = emptyList(),
    )
}
