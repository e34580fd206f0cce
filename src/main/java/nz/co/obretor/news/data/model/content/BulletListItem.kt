package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A bullet point list item
 * @param content a string of text for each bullet point
 */
@JsonClass(generateAdapter = true)
class BulletListItem(
    @Json(name = "content")
    override val content: List<String>,
    @Json(name = "id")
    id: String?
) : ContentItem<List<String>>(ContentItem.Type.BulletList, id)
