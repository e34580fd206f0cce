/*
 * Reads the "contents" array straight into a list of StoryItem as content, with an optional id and
 * the type InDepthStories.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class InDepthStoriesItem(
    @Json(name = "contents")
    override val content: List<StoryItem>,
    @Json(name = "id")
    id: String?
): ContentItem<List<StoryItem>>(id = id, type = ContentItem.Type.InDepthStories)
