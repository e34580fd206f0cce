/*
 * Models a section footer item with an optional id, optional additional data and a Content
 * payload. The type is always SectionFooter, whatever the JSON contains.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SectionFooterItem(
    @Json(name = "content") override val content: Content,
    @Json(name = "id") id: String?,
    @Json(name = "additional")
    val additional: Additional? = null
) : ContentItem<SectionFooterItem.Content>(ContentItem.Type.SectionFooter, id) {

    /**
     * The JSON key title is read into text. Each field defaults to null when its key is absent.
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title") val text: String? = null,
        @Json(name = "sectionId") val sectionId: String? = null,
        @Json(name = "theme") val theme: String? = null
    )
}
