/*
 * A story card in the in-depth carousel. Equality as a data class covers its meta, content,
 * extras, theme and click listener.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

/**
 * A story card inside the in-depth carousel.
 */
data class InDepthStoryVmi(
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    override val onClickListener: StoryClickListener
) : StoryItemVmi {
    /**
     * A getter returning the same id on every read; the adapter uses it as this card's view type.
     */
    override val layoutResId: Int
        get() = R.id.viewType_inDepth_item
}
