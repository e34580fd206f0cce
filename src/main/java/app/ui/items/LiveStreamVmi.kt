/*
 * Model for a live-stream feed item, holding its title, date, optional image, background choice
 * and dismiss and click callbacks.
 */
package app.ui.items

import nz.co.obretor.news.R

data class LiveStreamVmi(
    val isTopComponent: Boolean = false,
    val title: String,
    val imageUrl: String? = null,
    val date: String,
    override val isDarkTheme: Boolean = false,
    val onDismissClicked: (() -> Unit),
    val onClick: (() -> Unit),
    val useDarkBackground: Boolean,
) : ThemedVmi {
    override val layoutResId: Int = R.id.viewType_live
}
