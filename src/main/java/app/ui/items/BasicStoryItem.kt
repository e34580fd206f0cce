/*
 * Holds the data for one basic story row in a feed list and reports a fixed view type id for it.
 * Equality and the hash both take in all six constructor values, the click listener included, so
 * two items match only when every one of them matches.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.StoryItem

class BasicStoryItem(
    override val meta: CharSequence?,
    override val content: StoryItem.Content,
    override val additional: Additional?,
    override val isDarkTheme: Boolean,
    val isRelatedArticle: Boolean,
    override val onClickListener: StoryClickListener
) : StoryItemVmi {
    /**
     * Every BasicStoryItem reports this same view type, whatever its content or theme.
     */
    override val layoutResId: Int get() = R.id.viewType_storyItem_basic

    /**
     * Fields are checked in the same order that hashCode folds them in, and the first one that
     * differs ends the check.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is BasicStoryItem -> false
            meta != other.meta -> false
            content != other.content -> false
            additional != other.additional -> false
            isDarkTheme != other.isDarkTheme -> false
            isRelatedArticle != other.isRelatedArticle -> false
            onClickListener != other.onClickListener -> false
            else -> true
        }
    }

    /**
     * Folds each property in with the usual multiply-by-31 step; null meta or additional adds 0,
     * and each flag adds 1 or 0, so the result follows equals.
     */
    override fun hashCode(): Int {
        var result = meta?.hashCode() ?: 0
        result = 31 * result + content.hashCode()
        result = 31 * result + (additional?.hashCode() ?: 0)
        result = 31 * result + (if (isDarkTheme) 1 else 0)
        result = 31 * result + (if (isRelatedArticle) 1 else 0)
        result = 31 * result + onClickListener.hashCode()
        return result
    }

    override fun toString(): String =
        "BasicStoryVmi(meta=$meta, content=$content, additional=$additional, isDarkTheme=$isDarkTheme, isRelatedArticle=$isRelatedArticle, onClickListener=$onClickListener)"

}
