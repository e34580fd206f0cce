/*
 * Data for one attribution row (reporter, source, optional icon and click action), bound by
 * AttributionViewHolder.
 */
package app.ui.items

import androidx.annotation.IdRes
import nz.co.obretor.news.R

data class AttributionVmi(
    val reporter: CharSequence,
    val source: CharSequence,
    val sourceDescription: CharSequence?,
    val iconUrl: String?,
    override val isDarkTheme: Boolean,
    val onClick: (() -> Unit)?
) : GroupItem {

    /**
     * The view-type id this row reports through GroupItem.
     */
    @IdRes
    override val layoutResId: Int = R.id.viewType_attribution
}
