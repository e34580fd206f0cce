/*
 * Holds the title shown by the search-message row; the row is dark unless told otherwise.
 */
package app.ui.items

import nz.co.obretor.news.R

data class SearchMessageVmi(
    val title: String,
    override val isDarkTheme: Boolean = true,
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_search_message
}
