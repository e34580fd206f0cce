/*
 * Declares a content item of type NestedBulletList whose content is a required list of
 * NestedBulletItem, with an optional id.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NestedBulletListItem(@Json(name = "content") override val content: List<NestedBulletItem>,
                           @Json(name = "id") id:String?
) : ContentItem<List<NestedBulletItem>>(Type.NestedBulletList, id)
