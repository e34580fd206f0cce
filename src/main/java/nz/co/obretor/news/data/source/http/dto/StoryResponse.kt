/*
 * Models the JSON body of a story, one property per key named in its Json annotation. Every
 * property has a default (false for isVideoLead and null for the rest), so a body may omit any
 * key. The nested Tag follows the same all-optional rule for each entry of tags.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.Badge
import nz.co.obretor.news.data.model.content.ContentItem

/**
 * Composite response object that contains all story content objects
 */
@JsonClass(generateAdapter = true)
data class StoryResponse(
    @Json(name = "isVideoLead") val isVideoLead: Boolean = false,
    @Json(name = JSON_FIELD_CONTENT) val content: List<ContentItem<*>?>? = null,
    @Json(name = "shareUrl") val shareUrl: String? = null,
    @Json(name = "heading") val heading: String? = null,
    @Json(name = "additional") val additional: Additional? = null,
    @Json(name = "category") val category: String? = null,
    @Json(name = "tags") val tags: List<Tag>? = null,
    @Json(name = "badges") val badges: List<Badge>? = null,
    @Json(name = "type") val type: String? = null,
    @Json(name = "externalContentUrl") val externalContentUrl: String? = null,
    @Json(name = "swiperStoryUrls") val swiperStoryUrls: List<String>? = null
) {
    /**
     * Keeps the content key as a compile-time constant, which is what lets the Json annotation
     * above use it.
     */
    companion object {
        const val JSON_FIELD_CONTENT = "content"
    }

    @JsonClass(generateAdapter = true)
    data class Tag(
        @Json(name = "tagId") val tagId: String? = null,
        @Json(name = "title") val title: String? = null
    )
}
