package app.home

import app.feed.FeedItem
import nz.co.obretor.news.R

data class SecondaryMenuItemVmi(val text: String, val icon: TopperViewModel? = null, val onClick: () -> Unit) : FeedItem {
    private val viewType = R.id.viewType_menuItemSecondary

    override fun getViewType() = viewType

    override fun isContentSame(fi: FeedItem) =
        super.isContentSame(fi)

    /**
     * With no id, the text alone identifies the item, so two entries with equal text count as the
     * same item.
     */
    override fun isItemTheSame(other: FeedItem) =
        super.isItemTheSame(other) && other is SecondaryMenuItemVmi && other.text == text
}
