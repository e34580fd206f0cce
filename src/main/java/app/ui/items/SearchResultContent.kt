/*
 * Holds one search result: its type, id, metadata, update time, headline, summary and image URLs.
 * Only the resized URLs can be changed after creation.
 */
package app.ui.items

import nz.co.obretor.news.data.model.content.ResizedImageUrls
import org.threeten.bp.ZonedDateTime

data class SearchResultContent(
    val resultType: SearchResultType,
    val contentId: String?,
    val metadata: String?,
    val updateTime: ZonedDateTime?,
    val headline: String?,
    val summary: String?,
    val imageUrl: String?,
    val tabletImageUrl: String?,
    var resizedImageUrls: ResizedImageUrls?
)
