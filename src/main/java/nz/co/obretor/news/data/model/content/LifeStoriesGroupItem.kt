/*
 * Models the life-stories group item: a required Content block and a nullable id, passed to
 * ContentItem as the LifeStories type; Content's story list comes from "contents" and defaults to
 * empty.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class LifeStoriesGroupItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?,
) : ContentItem<LifeStoriesGroupItem.Content>(
    type = Type.LifeStories,
    id = id
) {
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "contents")
        var stories: List<StoryItem> = emptyList(),
    )
}
