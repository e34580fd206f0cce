/*
 * Holds an image item's optional URL, caption and click listener; each field defaults to null, and
 * the theme defaults to light.
 */
package app.ui.items

import app.feed.decor.ImageClickListener
import nz.co.obretor.news.R

data class StoryImageVmi(
    val imageUrl: String? = null,
    val caption: CharSequence? = null,
    val onImageClickListener: ImageClickListener? = null,
    override val isDarkTheme: Boolean = false
) : GroupItem {
    override val layoutResId: Int = R.id.viewType_image
}
