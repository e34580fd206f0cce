/*
 * A feed row for a button. The layout comes from isPrimary, comparisons go to the shared
 * DiffableVmi defaults, and the text is the content text passed through reportIfMissing.
 */
package app.ui.items

import app.list.item.FeedItem
import app.feed.decor.ClickListener
import app.tasks2.reportIfMissing
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.ButtonItem

data class ButtonVmi(
   val withArrow: Boolean = true,
   val content: ButtonItem.Content,
   override val isDarkTheme: Boolean = false,
   val isPrimary: Boolean = false,
   val onClickListener: ClickListener? = null,
) : DiffableVmi {

    /**
     * Primary buttons get the primary view type. Every other button, including the default
     * isPrimary false, gets the secondary one.
     */
    override val layoutResId = if (isPrimary) R.id.viewType_button_primary else R.id.viewType_button_secondary

    override fun isSameItem(other: FeedItem) = DiffableVmi.DiffableDefaults.isItemSame(this, other)

    override fun isSameContent(other: FeedItem) = DiffableVmi.DiffableDefaults.isContentSame(this, other)

    override val text: CharSequence?
        get() = content.text.reportIfMissing("button.title")
}
