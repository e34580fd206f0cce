/*
 * Defines the attribution content item: a ContentItem tagged with type Attribution whose payload
 * is a Content of optional reporter and source fields, with Moshi adapters generated for both
 * classes.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
class AttributionItem(
  @Json(name = "content")
  override val content: Content,
  @Json(name = "id")
  id: String?,
) : ContentItem<AttributionItem.Content>(ContentItem.Type.Attribution, id) {
  /**
   * Every field defaults to null, so a missing key and an explicit null give the same value.
   */
  @JsonClass(generateAdapter = true)
  data class Content(
    @Json(name = "reporter")
    val reporter: String? = null,
    @Json(name = "reporterId")
    val reporterId: String? = null,
    @Json(name = "source")
    val source: String? = null,
    @Json(name = "sourceUrl")
    val sourceUrl: String? = null,
    @Json(name = "sourceImageUrl")
    val sourceImageUrl: String? = null,
    @Json(name = "sourceAlt")
    val sourceAlt: String? = null,
    @Json(name = "updatedTime")
    val updatedTime: ZonedDateTime? = null
  )
}
