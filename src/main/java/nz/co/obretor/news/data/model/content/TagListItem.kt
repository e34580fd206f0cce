/*
 * Declares a tag-list content item of type ContentItem.Type.Tags whose content is a list of Tag
 * entries; Moshi generates adapters for both classes.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TagListItem(
    @Json(name = "content") override val content: List<Tag>,
    @Json(name = "id") id: String?,
    @Json(name = "theme") val theme: String? = null,
) : ContentItem<List<TagListItem.Tag>>(ContentItem.Type.Tags, id) {

    @JsonClass(generateAdapter = true)
    data class Tag(
        @Json(name = "tagId") val id: String? = null,
        @Json(name = "title") val title: String? = null,
    )
}
