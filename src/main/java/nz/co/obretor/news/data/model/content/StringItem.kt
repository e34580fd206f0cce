/*
 * Models a content item whose payload is a plain string; type and id go to ContentItem.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class StringItem(
  @Json(name = "type") type: ContentItem.Type,
  @Json(name = "content") override val content: String,
  @Json(name = "id") id: String?
) : ContentItem<String>(type, id)
