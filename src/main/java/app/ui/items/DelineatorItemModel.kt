/*
 * Model for a delineator row in a themed list, holding an optional title and a dark theme flag.
 */
package app.ui.items

import nz.co.obretor.news.R

data class DelineatorItemModel constructor(
    val title: String? = "",
    override val isDarkTheme: Boolean = false
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_delineator

    override fun toString(): String = "DelineatorVmi(title=$title, isDarkTheme=$isDarkTheme)"
}
