/*
 * Wraps ad content and its screen id as a group item using the ad view type.
 */
package app.ui.items

import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.AdItem

data class AdVmi(val content: AdItem.Content, val screenId: String) : GroupItem {
    override val layoutResId: Int
        get() = R.id.viewType_ad
    override var isDarkTheme: Boolean = false
}
