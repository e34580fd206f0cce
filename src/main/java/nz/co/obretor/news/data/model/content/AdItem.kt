/*
 * Models an ad block in a content list. It passes the AdBlock type and its id to ContentItem and
 * carries the ad settings in Content. Every Content field defaults to null, so any of them may be
 * missing from the JSON.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AdItem(
    @Json(name = "content")
    override val content: Content,

    @Json(name = "id")
    id: String?
) : ContentItem<AdItem.Content>(ContentItem.Type.AdBlock, id) {

    @JsonClass(generateAdapter = true)
    data class Content(
        @Json(name = "adUnitId")
        val adUnitId: String? = null,

        @Json(name = "adSizes")
        val adSizes: List<String>? = null,

        @Json(name = "targeting")
        val adTargeting: Map<String, String>? = null,

        @Json(name = "backgroundImageUrl")
        val backgroundImageUrl: String? = null
    )
}
