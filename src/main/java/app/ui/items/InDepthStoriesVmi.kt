/*
 * Holds a list of feed items and a dark-theme flag for the in-depth home row view type.
 */
package app.ui.items

import androidx.annotation.IdRes
import app.list.item.FeedItem
import nz.co.obretor.news.R

data class InDepthStoriesVmi(
    val items: List<FeedItem>,
    override val isDarkTheme: Boolean
): ThemedVmi {
    @IdRes
    override val layoutResId: Int = R.id.viewType_inDepth_home

}
