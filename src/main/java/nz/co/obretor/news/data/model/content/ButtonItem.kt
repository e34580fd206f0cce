package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A button for navigation within the necessary app sections
 * @param content object containing text to display on the button and a sectionId to
 * navigate to in the app
 */
@JsonClass(generateAdapter = true)
class ButtonItem(
    @Json(name = "content")
    override val content: Content,
    @Json(name = "id")
    id: String?
) : ContentItem<ButtonItem.Content>(ContentItem.Type.Button, id) {

    /**
     * @param text the text to display on the button
     * @param sectionId navigation key for starting a specific section
     */
    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "title")
        val text: String? = null,
        @Json(name = "sectionId")
        val sectionId: String? = null
    )
}
