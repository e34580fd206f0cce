/*
 * The item of a breaking-news banner. As a data class, its equality also compares the close and
 * click callbacks.
 */
package app.ui.items

import app.feed.decor.StoryClickListener
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.BreakingNews

data class BreakingNewsVmi(
    val first: Boolean = false,
    val breakingNews: BreakingNews,
    override val isDarkTheme: Boolean = false,
    val onCloseClick: (() -> Unit),
    val onClick: StoryClickListener,
    val isCategoryTopStory: Boolean,
) : ThemedVmi {
    /**
     * Stored per instance but always the same id, which the adapter uses as the view type.
     */
    override val layoutResId: Int = R.id.viewType_breaking
}
