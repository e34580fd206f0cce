/*
 * Holds one page of search results: the next page id, the content items and extra data, each null
 * when its key is missing.
 */
package nz.co.obretor.news.data.source.http.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.ContentItem

@JsonClass(generateAdapter = true)
data class SearchResponse(
    @Json(name = "paginationId")
    val nextPageId: String? = null,
    @Json(name = "contents")
    val content: List<ContentItem<*>>? = null,
    @Json(name = "additional")
    val additional: Additional? = null
) {
  companion object {
    /**
     * The same string as the JSON key of the content property.
     */
    const val JSON_FIELD_CONTENT = "contents"
  }

}
