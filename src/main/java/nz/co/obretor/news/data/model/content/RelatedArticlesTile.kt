/*
 * Tile that holds a list of nested content items of any type, tagged RelatedArticles, with an
 * optional id.
 */
package nz.co.obretor.news.data.model.content

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RelatedArticlesTile(
  @Json(name = "content")
  override val content: List<ContentItem<*>>,
  @Json(name = "id")
  id: String?
) : ContentItem<List<ContentItem<*>>>(ContentItem.Type.RelatedArticles, id)
