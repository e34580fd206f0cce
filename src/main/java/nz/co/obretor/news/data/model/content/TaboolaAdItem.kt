/*
 * Models an advertising content item whose type is fixed by the class rather than read from JSON,
 * with a nested Content object describing the page and placement; additional defaults to null.
 */
package nz.co.obretor.news.data.model.content

import nz.co.obretor.news.data.model.Additional
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TaboolaAdItem(
   @Json(name = "content") override val content: Content,
   @Json(name = "id") id: String?,
   @Json(name = "additional") val additional: Additional? = null
) : ContentItem<TaboolaAdItem.Content>(
    ContentItem.Type.TaboolaAdBlock,
    id
) {
   @JsonClass(generateAdapter = true)
   data class Content(
      @Json(name = "pageType") val pageType: String? = null,
      @Json(name = "pageUrl") var pageUrl: String? = null,
      @Json(name = "placementName") val placementName: String? = null,
      @Json(name = "mode") val placementMode: String? = null
   )
}
