package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A content item that represents the top stories of a category.
 *
 * @property content Content associated with this item.
 * @param id Unique identifier of this item.
 */
@JsonClass(generateAdapter = true)
class CategoryTopStoriesItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?
) : ContentItem<CategoryTopStoriesItem.Content>(ContentItem.Type.CategoryTopStories, id) {
    /**
     * Content associated with a [CategoryTopStoriesItem].
     *
     * This class is used to deserialise the contents of a [CategoryTopStoriesItem].
     *
     * @property title Title of the item to display the user.
     * @property sectionId Unique ID of the section this content is for.
     * @property badgeColour Badge colour of the category.
     * @property rightAlignedImageUrl URL of the image that is placed on the right side of the item.
     * @property fullscreenImageUrl URL of the fullscreen image of the item.
     * @property stories List of stories.
     * @property theme Theme variation of this item.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val title: String? = null,
        @Json(name = "sectionId") val sectionId: String? = null,
        @Json(name = "badgeColour") val badgeColour: String?,
        @Json(name = "rightAlignedImageUrl") val rightAlignedImageUrl: String? = null,
        @Json(name = "fullscreenImageUrl") val fullscreenImageUrl: String? = null,
        @Json(name = "contents") val stories: List<StoryItem> = emptyList(),
        @Json(name = "theme") val theme: String? = null
    )
}
