/*
 * Holds a list of tags with an optional click listener, an optional TagCategory style and an
 * article-page flag, and reports the tags view type id as its layout id.
 */
package app.ui.items

import app.feed.decor.ClickListener
import app.news.tags.TagCategory
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.TagListItem

data class TagListVmi(
        val items: List<TagListItem.Tag>,
        val onClick: ClickListener? = null,
        val customStyle: TagCategory? = null,
        val isArticlePage: Boolean = false,
        override val isDarkTheme: Boolean
) : GroupItem {

    override val layoutResId: Int
        get() = R.id.viewType_tags
}
