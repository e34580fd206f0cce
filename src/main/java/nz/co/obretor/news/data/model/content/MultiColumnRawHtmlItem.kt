/*
 * Declares a content item of type MultiColumnRawHtml whose content is a required list of
 * RawHtmlItem, with an optional id.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MultiColumnRawHtmlItem(@Json(name = "content") override val content: List<RawHtmlItem>,
                             @Json(name = "id") id: String?) :
        ContentItem<List<RawHtmlItem>>(Type.MultiColumnRawHtml, id)
