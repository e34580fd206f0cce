/*
 * Declares the section-title content item: a JSON "content" object plus an optional "id" passed to
 * ContentItem with the SectionTitle type, and "additional" defaulting to null.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SectionTitleItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?,
    @Json(name = "additional") val additional: Additional? = null
) : ContentItem<SectionTitleItem.Content>(ContentItem.Type.SectionTitle, id) {

    /**
     * Every field defaults to null, so any key may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val text: String? = null,
        @Json(name = "sectionId") val sectionId: String? = null,
        @Json(name = "theme") val theme: String? = null
    )
}
