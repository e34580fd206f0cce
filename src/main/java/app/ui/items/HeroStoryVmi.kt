/*
 * Holds the content, meta, extras, theme and click listener for a hero story card, plus a
 * bottom-divider flag.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

data class HeroStoryVmi(
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    override val onClickListener: StoryClickListener,
    val showBottomDivider: Boolean

) : StoryItemVmi {
    /**
     * The id resource acts as this item's view type key.
     */
    override val layoutResId: Int
        get() = R.id.viewType_storyItem_hero

    /**
     * Returns meta, so a null meta leaves the hero card without meta text.
     */
    override val metaText: CharSequence?
        get() = meta
}
