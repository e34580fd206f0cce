/*
 * Wraps a StoryItem.Content as a StoryItemVmi for the feature story view type, carrying meta text,
 * extra data, a theme flag, a click listener and a divider flag. Diffing defers to
 * GroupItem.Defaults, with one extra check on the video duration text.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import app.list.item.FeedItem
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

class FeatureStoryVmi(
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    override val onClickListener: StoryClickListener,
    val showBottomDivider: Boolean
) : StoryItemVmi {
    override val layoutResId: Int = R.id.viewType_storyItem_feature

    override fun isSameItem(other: FeedItem): Boolean = GroupItem.Defaults.isSameItem(this, other)

    /**
     * The cast runs only after the shared content check returns true, because && short-circuits.
     * The added videoDurationText comparison makes a change in that text alone count as changed
     * content.
     */
    override fun isSameContent(other: FeedItem): Boolean = GroupItem.Defaults.isSameContent(this, other) && (other as StoryItemVmi).videoDurationText == videoDurationText

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureStoryVmi) return false

        if (meta != other.meta) return false
        if (content != other.content) return false
        if (additional != other.additional) return false
        if (isDarkTheme != other.isDarkTheme) return false
        if (onClickListener != other.onClickListener) return false
        // showBottomDivider is not part of the interface, but it still takes part in equality and
        // in the hashCode below.
        if (showBottomDivider != other.showBottomDivider) return false

        return true
    }

    override fun hashCode(): Int {
        var result = meta?.hashCode() ?: 0
        result = 31 * result + content.hashCode()
        result = 31 * result + (additional?.hashCode() ?: 0)
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        result = 31 * result + onClickListener.hashCode()
        result = 31 * result + (if (showBottomDivider) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FeatureStoryVmi(" +
                "meta=$meta, " +
                "content=$content, " +
                "additional=$additional, " +
                "isDarkTheme=$isDarkTheme, " +
                "onClickListener=$onClickListener, " +
                "showBottomDivider=$showBottomDivider)"
    }
}
