/*
 * Carries an inline error's title, message and up to two actions; resource ids default to 0 and
 * clicks to null.
 */
package app.ui.items

import nz.co.obretor.news.R

data class InlineErrorVmi(
    val title: CharSequence?,
    val message: CharSequence?,
    val primaryResId: Int = 0,
    val secondaryResId: Int = 0,
    override val isDarkTheme: Boolean = false,
    val primaryClick: (() -> Unit)? = null,
    val secondaryClick: (() -> Unit)? = null
) : GroupItem {
    override val layoutResId: Int = R.id.viewType_inline_error
}
