/*
 * Groups a list of StoryItem read from "content"."contents", with an optional id and the fixed
 * type CategoryTopStories. When "contents" is absent, stories defaults to an empty list.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class HeroStoriesGroupItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?
) : ContentItem<HeroStoriesGroupItem.Content>(id = id, type = ContentItem.Type.CategoryTopStories) {
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "contents")
        var stories: List<StoryItem> = emptyList()
    )
}
