/*
 * List of related FeedItem entries grouped as one item under the relatedArticles view type.
 */
package app.ui.items

import androidx.annotation.IdRes
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class RelatedArticlesVmi(
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean,
) : GroupItem {

    @IdRes
    override val layoutResId: Int = R.id.viewType_relatedArticles
}
