/*
 * Data for a Taboola ad slot: the ad content, optional extra data and the screen id, under its own
 * view type.
 */
package app.ui.items

import androidx.annotation.IdRes
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.Additional
import nz.co.obretor.news.data.model.content.TaboolaAdItem

data class TaboolaAdVmi(
    val content: TaboolaAdItem.Content,
    val additional: Additional?,
    val screenId: String,
    override val isDarkTheme: Boolean,
) : GroupItem {

    @IdRes
    override val layoutResId: Int = R.id.viewType_ad_taboola
}
