/*
 * Holds the bullet lines of a list item, shown with the bullets view type.
 */
package app.ui.items

import nz.co.obretor.news.R

data class BulletListVmi(
    val items: List<CharSequence>,
    override val isDarkTheme: Boolean
) : GroupItem {
    override val layoutResId: Int = R.id.viewType_bullets
}
